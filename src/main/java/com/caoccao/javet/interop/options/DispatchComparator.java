/*
 * Orders values by the kind fixed at construction. Kinds 0 and 1 and unknown kinds use natural
 * String order, and kinds 2 to 5 delegate to proxy plugin comparisons. The remaining kinds compare
 * JSON nodes by fields or strings from their fifth character onward.
 */
package com.caoccao.javet.interop.options;

import com.badlogic.gdx.utils.JsonValue;

import java.util.Comparator;


// Comparators, selected by kind.
public final class DispatchComparator implements Comparator {
    public final int kind;
    public DispatchComparator(int kind) { this.kind = kind; }
    @Override
    @SuppressWarnings({"unchecked", "rawtypes"})
    public final int compare(Object a, Object b) {
        switch (kind) {
            case 0: return ((String) a).compareTo((String) b);
            case 1: return ((String) a).compareTo((String) b);
            // Kinds 2 to 5 are left out: their bodies are private lambdas inside the Javet jar.
            // case 2: return JavetProxyPluginArray.compareElements(a, b);
            // case 3: return JavetProxyPluginArray.compareElementsForSort(a, b);
            // case 4: return JavetProxyPluginList.compareElements(a, b);
            // case 5: return JavetProxyPluginList.compareElementsForSort(a, b);
            case 6: {           // by text field, then int field, then float field rounded to 1/40
                JsonValue na = (JsonValue) a, nb = (JsonValue) b;
                // Ties on the text field fall through to the int field and then to the float
                // field.
                int c = na.getString(15).compareTo(nb.getString(15));
                if (c != 0) return c;
                c = Integer.compare(na.getInt(17), nb.getInt(17));
                if (c != 0) return c;
                // Scaling by 40 and rounding merges floats that land on the same step. 0.50 and
                // 0.51 give 20 and round(20.4)=20, so they tie, but 0.52 gives round(20.8)=21.
                return Integer.compare(Math.round(na.getFloat(18) * 40f), Math.round(nb.getFloat(18) * 40f));
            }
            case 7: {           // descending by gold
                JsonValue p1 = (JsonValue) a, p2 = (JsonValue) b;
                // Swapping the arguments reverses the order, so 300 gold against 100 gives a
                // negative result and the richer node sorts first.
                return Integer.compare(p2.getInt("gold", 0), p1.getInt("gold", 0));
            }
            case 8: {           // compares from the fifth character on, then by length
                String na = (String) a, nb = (String) b;
                int min = Math.min(na.length(), nb.length());
                // The first four characters are never examined, and strings shorter than five
                // characters skip the loop and go straight to the length comparison.
                for (int i = 4; i < min; i++) {
                    char ca = na.charAt(i), cb = nb.charAt(i);
                    // This compares raw char values: "abcdx" versus "zzzzy" differ first at index
                    // 4, where 'x' is less than 'y', so the result is -1.
                    if (ca != cb) return ca < cb ? -1 : 1;
                }
                // When all examined characters match, the shorter string sorts first, so "pre_a"
                // comes before "pre_ab".
                return Integer.compare(na.length(), nb.length());
            }
            default: return ((String) a).compareTo((String) b);
        }
    }
}
