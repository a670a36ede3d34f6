/*
 * Runnable that sends one shop command, chosen by kind, for an item index. The two-argument
 * constructor fixes kind at 12, which reaches the default branch. That branch asks for an undo
 * when index is positive and otherwise shows a message that there is nothing to undo.
 */
package com.valvavo.game;

public final class ShopCommandTask implements Runnable {
    public final int kind;
    public final int index;
    public final BattleScreen shop;

    public ShopCommandTask(int index, BattleScreen shop) {
        this.kind = 12;
        this.index = index;
        this.shop = shop;
    }

    public ShopCommandTask(BattleScreen shop, int index, int kind) {
        this.kind = kind;
        this.shop = shop;
        this.index = index;
    }

    @Override
    public void run() {
        switch (kind) {
            // Kind 0 is the only branch that does not report an action. Index 0 sets phase
            // to 7, indexes 1–4 call handleResize with fixed argument pairs, and any other index
            // does nothing.
            case 0:
                if (index != 0) {
                    if (index == 1) {
                        shop.handleResize(4, 0);
                    } else if (index == 2) {
                        shop.handleResize(3, 0);
                    } else if (index == 3) {
                        shop.handleResize(5, 1);
                    } else if (index == 4) {
                        shop.handleResize(4, 3);
                    }
                } else {
                    shop.phase = 7;
                }
                break;
            // Kinds 1–11 each report the index with an action word. Several kinds share one word:
            // 4, 6, 7 and 8 send "learn", 5, 9 and 10 send "cast", and 3 and 11 send "item".
            case 1:
                shop.reportAction(index, "cell");
                break;
            case 2:
                shop.reportAction(index, "buy");
                break;
            case 3:
                shop.reportAction(index, "item");
                break;
            case 4:
                shop.reportAction(index, "learn");
                break;
            case 5:
                shop.reportAction(index, "cast");
                break;
            case 6:
                shop.reportAction(index, "learn");
                break;
            case 7:
                shop.reportAction(index, "learn");
                break;
            case 8:
                shop.reportAction(index, "learn");
                break;
            case 9:
                shop.reportAction(index, "cast");
                break;
            case 10:
                shop.reportAction(index, "cast");
                break;
            case 11:
                shop.reportAction(index, "item");
                break;
            default:
                if (index > 0) {
                    // Undo always reports index 0; the stored index only decides whether undo is
                    // offered.
                    shop.reportAction(0, "undo");
                    break;
                }

                shop.showMessage("当前无可撤销的商店操作");
                break;
        }
    }
}
