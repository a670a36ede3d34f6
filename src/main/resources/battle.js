/*
 * battle.js: the battle engine the client runs in a bare V8 runtime (MatchSession). It defines the
 * global Battle object: start(config), incoming(type, payload), frame(dt) -> frame JSON,
 * action(name, x, y, arg), controlLayout(...), catalog(), adventureResponse(id, body),
 * updateAccess(token). Plain script, no modules, no host APIs.
 *
 * Local matches are simulated here with AI heroes. Online matches and spectating run over the
 * battle socket the client opens for us (socketEpoch): every client sends a join packet; the
 * first player of a match becomes the host, simulates it and sends state packets; the others send
 * their inputs to the host and draw its state. Adventures (stage, world) run here too.
 */
var Battle = (function () {
  'use strict';

  // ---------------------------------------------------------------- data
  var W = 14870;
  var FOUNTAIN = { blue: [1000, 1000], red: [W - 1000, W - 1000] };
  var NEXUS = { blue: [2050, 2050], red: [W - 2050, W - 2050] };
  var SHOP_R = 1300, GATE_R = 1500, BARRIER = 10;
  var LANES = {
    top: [[2050, 2050], [1500, 3600], [1500, 12300], [2570, 13370], [11270, 13370], [W - 2050, W - 2050]],
    mid: [[2050, 2050], [W - 2050, W - 2050]],
    bot: [[2050, 2050], [3600, 1500], [12300, 1500], [13370, 2570], [13370, 11270], [W - 2050, W - 2050]]
  };
  var XP_TABLE = [0, 280, 660, 1140, 1720, 2400, 3180, 4060, 5040, 6120, 7300, 8580, 9960, 11440, 13020, 14700, 16480, 18360];

  // skill kinds: shot (line projectile), area (circle at point), dash, nova (circle round self),
  // buff (self speed), heal (self and allies near), shield (self)
  function sk(n, k, cd, cost, r, v, sc, dt, extra) {
    var s = { n: n, k: k, cd: cd, cost: cost, r: r, v: v, sc: sc, dt: dt || 'p' };
    for (var key in extra || {}) s[key] = extra[key];
    return s;
  }
  var HEROES = {
    pk_jianxian: { name: '玄霄', ranged: false, range: 175, hp: 640, hpL: 98, mp: 320, mpL: 40, ad: 64, adL: 3.4, as: 0.68, armor: 33, mr: 32, ms: 345, spells: ['flash', 'ignite'],
      skills: [sk('剑气突', 'dash', [10, 9, 8, 7, 6], 40, 520, [70, 110, 150, 190, 230], 0.9, 'p'),
               sk('剑意', 'buff', [16, 15, 14, 13, 12], 40, 0, [0.3, 0.4, 0.5, 0.6, 0.7], 0, 'p', { ms: 0.2, dur: 4 }),
               sk('万剑诀', 'nova', [9, 8.5, 8, 7.5, 7], 55, 380, [80, 120, 160, 200, 240], 1.0, 'p'),
               sk('天外飞仙', 'shot', [90, 75, 60], 100, 1500, [250, 375, 500], 1.4, 'p', { width: 160, pierce: true })],
      build: ['berserker_greaves', 'bloodthirster', 'infinity_edge', 'youmuu', 'guardian_plate', 'warmogs'] },
    vagner: { name: '瓦格纳', ranged: false, range: 160, hp: 690, hpL: 110, mp: 300, mpL: 45, ad: 62, adL: 3.2, as: 0.62, armor: 38, mr: 32, ms: 335, spells: ['flash', 'exhaust'],
      skills: [sk('震地', 'area', [12, 11, 10, 9, 8], 60, 600, [60, 100, 140, 180, 220], 0.5, 'm', { rad: 260, stun: 1.0 }),
               sk('铁壁', 'shield', [16, 15, 14, 13, 12], 50, 0, [90, 130, 170, 210, 250], 0.8, 'm', { dur: 3 }),
               sk('冲锋', 'dash', [14, 13, 12, 11, 10], 50, 650, [50, 80, 110, 140, 170], 0.6, 'p', { slow: 0.4 }),
               sk('山崩', 'nova', [110, 95, 80], 100, 450, [150, 250, 350], 0.7, 'm', { stun: 1.5 })],
      build: ['plated_steelcaps', 'sunfire', 'thornmail', 'spirit_visage', 'warmogs', 'guardian_plate'] },
    lyra: { name: '莉拉', ranged: true, range: 550, hp: 560, hpL: 88, mp: 420, mpL: 52, ad: 52, adL: 2.8, as: 0.64, armor: 22, mr: 30, ms: 330, spells: ['flash', 'heal'],
      skills: [sk('星矢', 'shot', [6, 5.5, 5, 4.5, 4], 50, 1050, [80, 125, 170, 215, 260], 0.75, 'm', { width: 80 }),
               sk('霜环', 'area', [11, 10, 9, 8, 7], 70, 850, [70, 110, 150, 190, 230], 0.6, 'm', { rad: 280, slow: 0.4 }),
               sk('月纱', 'shield', [18, 16, 14, 12, 10], 60, 0, [80, 120, 160, 200, 240], 0.5, 'm', { dur: 3 }),
               sk('星陨', 'area', [100, 85, 70], 100, 1200, [250, 400, 550], 1.0, 'm', { rad: 420, delay: 0.6 })],
      build: ['sorcerer_shoes', 'ludens_tempest', 'rabadon', 'zhonya', 'void_staff', 'spirit_visage'] },
    qingluan: { name: '青鸾', ranged: true, range: 600, hp: 580, hpL: 92, mp: 310, mpL: 38, ad: 60, adL: 3.0, as: 0.66, armor: 25, mr: 30, ms: 330, spells: ['flash', 'heal'],
      skills: [sk('疾羽', 'buff', [12, 11, 10, 9, 8], 40, 0, [0.35, 0.45, 0.55, 0.65, 0.75], 0, 'p', { ms: 0.1, dur: 5 }),
               sk('穿云箭', 'shot', [9, 8, 7, 6, 5], 60, 1100, [60, 100, 140, 180, 220], 1.0, 'p', { width: 70 }),
               sk('翻羽', 'dash', [16, 14, 12, 10, 8], 50, 400, [0, 0, 0, 0, 0], 0, 'p'),
               sk('凤鸣九天', 'shot', [90, 80, 70], 100, 2500, [250, 400, 550], 1.2, 'p', { width: 140, stun: 1.5 })],
      build: ['berserker_greaves', 'infinity_edge', 'phantom_dancer', 'bloodthirster', 'guardian_plate', 'youmuu'] },
    xuanwu: { name: '玄武', ranged: false, range: 165, hp: 700, hpL: 112, mp: 330, mpL: 45, ad: 58, adL: 3.0, as: 0.6, armor: 40, mr: 34, ms: 335, spells: ['flash', 'exhaust'],
      skills: [sk('玄冰锁', 'shot', [14, 13, 12, 11, 10], 60, 1000, [70, 110, 150, 190, 230], 0.5, 'm', { width: 90, stun: 1.0 }),
               sk('回春', 'heal', [14, 13, 12, 11, 10], 70, 650, [60, 90, 120, 150, 180], 0.4, 'm'),
               sk('龟甲', 'shield', [16, 15, 14, 13, 12], 50, 0, [100, 140, 180, 220, 260], 0.6, 'm', { dur: 3 }),
               sk('镇海', 'nova', [120, 100, 80], 100, 500, [150, 225, 300], 0.6, 'm', { stun: 1.75 })],
      build: ['plated_steelcaps', 'redemption', 'thornmail', 'spirit_visage', 'warmogs', 'sunfire'] },
    yueying: { name: '月影', ranged: false, range: 170, hp: 600, hpL: 92, mp: 300, mpL: 40, ad: 66, adL: 3.5, as: 0.67, armor: 30, mr: 32, ms: 350, spells: ['flash', 'ignite'],
      skills: [sk('暗刃', 'shot', [7, 6.5, 6, 5.5, 5], 45, 900, [75, 115, 155, 195, 235], 0.9, 'p', { width: 70 }),
               sk('影步', 'dash', [14, 12.5, 11, 9.5, 8], 50, 550, [40, 70, 100, 130, 160], 0.5, 'p'),
               sk('月轮', 'nova', [8, 7.5, 7, 6.5, 6], 40, 350, [60, 95, 130, 165, 200], 0.8, 'p'),
               sk('残月', 'dash', [80, 65, 50], 100, 800, [200, 325, 450], 1.3, 'p')],
      build: ['plated_steelcaps', 'youmuu', 'bloodthirster', 'infinity_edge', 'guardian_plate', 'thornmail'] },
    leiting: { name: '雷霆', ranged: true, range: 525, hp: 550, hpL: 86, mp: 440, mpL: 55, ad: 50, adL: 2.7, as: 0.63, armor: 21, mr: 30, ms: 330, spells: ['flash', 'ignite'],
      skills: [sk('雷击', 'area', [7, 6.5, 6, 5.5, 5], 60, 900, [80, 120, 160, 200, 240], 0.7, 'm', { rad: 220, delay: 0.4 }),
               sk('雷链', 'shot', [12, 11, 10, 9, 8], 70, 950, [60, 95, 130, 165, 200], 0.5, 'm', { width: 80, stun: 1.2 }),
               sk('电驰', 'buff', [18, 16, 14, 12, 10], 50, 0, [0, 0, 0, 0, 0], 0, 'm', { ms: 0.35, dur: 3 }),
               sk('九霄雷狱', 'nova', [110, 95, 80], 100, 600, [300, 450, 600], 1.0, 'm')],
      build: ['sorcerer_shoes', 'ludens_tempest', 'void_staff', 'rabadon', 'zhonya', 'spirit_visage'] },
    baize: { name: '白泽', ranged: true, range: 525, hp: 560, hpL: 88, mp: 400, mpL: 50, ad: 50, adL: 2.5, as: 0.62, armor: 24, mr: 32, ms: 330, spells: ['flash', 'heal'],
      skills: [sk('灵光', 'shot', [8, 7.5, 7, 6.5, 6], 60, 1000, [70, 105, 140, 175, 210], 0.6, 'm', { width: 80, slow: 0.3 }),
               sk('祥瑞', 'heal', [12, 11, 10, 9, 8], 80, 700, [70, 100, 130, 160, 190], 0.35, 'm'),
               sk('护佑', 'shield', [14, 13, 12, 11, 10], 60, 0, [80, 115, 150, 185, 220], 0.5, 'm', { dur: 3 }),
               sk('天佑', 'heal', [100, 90, 80], 100, 1200, [200, 300, 400], 0.5, 'm')],
      build: ['sorcerer_shoes', 'redemption', 'ludens_tempest', 'zhonya', 'spirit_visage', 'rabadon'] },
    zhuque: { name: '朱雀', ranged: true, range: 550, hp: 555, hpL: 87, mp: 430, mpL: 52, ad: 53, adL: 2.8, as: 0.64, armor: 22, mr: 30, ms: 330, spells: ['flash', 'ignite'],
      skills: [sk('焚羽', 'area', [8, 7.5, 7, 6.5, 6], 65, 850, [80, 120, 160, 200, 240], 0.65, 'm', { rad: 250 }),
               sk('火鸦', 'shot', [6, 5.5, 5, 4.5, 4], 50, 1000, [70, 110, 150, 190, 230], 0.7, 'm', { width: 80 }),
               sk('涅槃', 'dash', [18, 16, 14, 12, 10], 60, 450, [0, 0, 0, 0, 0], 0, 'm'),
               sk('燎原', 'area', [100, 85, 70], 100, 1000, [250, 400, 550], 0.9, 'm', { rad: 450, slow: 0.5 })],
      build: ['sorcerer_shoes', 'ludens_tempest', 'rabadon', 'void_staff', 'zhonya', 'spirit_visage'] },
    tieshan: { name: '铁山', ranged: false, range: 175, hp: 670, hpL: 104, mp: 310, mpL: 42, ad: 65, adL: 3.5, as: 0.65, armor: 35, mr: 32, ms: 340, spells: ['flash', 'ghost'],
      skills: [sk('旋风', 'nova', [8, 7.5, 7, 6.5, 6], 45, 360, [70, 110, 150, 190, 230], 0.9, 'p'),
               sk('战意', 'buff', [16, 15, 14, 13, 12], 40, 0, [0.25, 0.35, 0.45, 0.55, 0.65], 0, 'p', { ms: 0.15, dur: 5 }),
               sk('崩拳', 'dash', [13, 12, 11, 10, 9], 50, 500, [60, 95, 130, 165, 200], 0.7, 'p', { stun: 0.75 }),
               sk('开天', 'area', [90, 80, 70], 100, 700, [200, 325, 450], 1.1, 'p', { rad: 380, delay: 0.3 })],
      build: ['plated_steelcaps', 'youmuu', 'sunfire', 'bloodthirster', 'thornmail', 'guardian_plate'] }
  };
  var HERO_IDS = Object.keys(HEROES);

  var SPELLS = {
    flash: { name: '闪现', cd: 240, r: 420 },
    heal: { name: '治疗', cd: 200, r: 700 },
    ignite: { name: '引燃', cd: 160, r: 600 },
    ghost: { name: '疾跑', cd: 180, r: 0 },
    exhaust: { name: '虚弱', cd: 180, r: 650 },
    barrier: { name: '屏障', cd: 180, r: 0 },
    smite: { name: '惩击', cd: 90, r: 500 },
    tp: { name: '传送', cd: 300, r: 0 },
    cleanse: { name: '净化', cd: 210, r: 0 }
  };

  // catalog: id, name, cost (full), category, tags, from, stats, desc, active
  function it(id, name, cost, cat, tags, from, stats, desc, extra) {
    var o = { id: id, name: name, cost: cost, category: cat, tags: tags, from: from, stats: stats, desc: desc };
    for (var k in extra || {}) o[k] = extra[k];
    return o;
  }
  var ITEMS = [
    it('health_potion', '回春丹', 50, 'consumable', ['hp'], [], {}, '15 秒内回复 150 生命，可叠 5 个。', { stack: 5, activeMeta: { name: '服用', cd: 1, desc: '回复 150 生命' } }),
    it('boots', '踏云靴', 300, 'boots', ['ms'], [], { ms: 25 }, '移动速度 +25。'),
    it('long_sword', '青锋剑', 350, 'basic', ['ad'], [], { ad: 10 }, ''),
    it('dagger', '短匕', 300, 'basic', ['as'], [], { as: 0.12 }, ''),
    it('amp_tome', '法典', 435, 'basic', ['ap'], [], { ap: 20 }, ''),
    it('ruby_crystal', '赤玉', 400, 'basic', ['hp'], [], { hp: 150 }, ''),
    it('cloth_armor', '布甲', 300, 'basic', ['armor'], [], { armor: 15 }, ''),
    it('null_mantle', '抗魔斗篷', 450, 'basic', ['mr'], [], { mr: 25 }, ''),
    it('sapphire_crystal', '蓝晶', 350, 'basic', ['mana'], [], { mp: 250 }, ''),
    it('pickaxe', '破岩镐', 875, 'epic', ['ad'], [], { ad: 25 }, ''),
    it('bf_sword', '巨剑', 1300, 'epic', ['ad'], [], { ad: 40 }, ''),
    it('large_rod', '巨杖', 1250, 'epic', ['ap'], [], { ap: 60 }, ''),
    it('berserker_greaves', '狂战靴', 1100, 'boots', ['as', 'ms'], ['boots', 'dagger'], { as: 0.35, ms: 45 }, ''),
    it('sorcerer_shoes', '法师靴', 1100, 'boots', ['magic_pen', 'ms'], ['boots'], { magicPenFlat: 18, ms: 45 }, ''),
    it('plated_steelcaps', '铁甲靴', 1100, 'boots', ['armor', 'ms'], ['boots', 'cloth_armor'], { armor: 20, ms: 45 }, ''),
    it('infinity_edge', '无尽之刃', 3400, 'legendary', ['ad', 'crit'], ['bf_sword', 'pickaxe'], { ad: 70, crit: 0.25 }, '暴击伤害提高。', { passives: [{ unique: true, name: '无尽', desc: '暴击伤害 +40%' }] }),
    it('bloodthirster', '饮血剑', 3400, 'legendary', ['ad', 'lifesteal'], ['bf_sword', 'long_sword'], { ad: 55, ls: 0.18 }, ''),
    it('phantom_dancer', '幻影之舞', 2600, 'legendary', ['as', 'crit', 'ms'], ['dagger', 'dagger'], { as: 0.35, crit: 0.2, msPct: 0.07 }, ''),
    it('youmuu', '幽梦之灵', 2900, 'legendary', ['ad', 'armor_pen', 'ms'], ['long_sword', 'pickaxe'], { ad: 55, armorPenFlat: 18 }, '', { activeMeta: { name: '幽梦', cd: 45, desc: '6 秒内移速 +20%' } }),
    it('guardian_plate', '守护天使', 3000, 'legendary', ['ad', 'armor'], ['long_sword', 'cloth_armor'], { ad: 45, armor: 40 }, ''),
    it('rabadon', '灭世之冠', 3600, 'legendary', ['ap'], ['amp_tome', 'large_rod'], { ap: 120 }, '法强提高 35%。', { passives: [{ unique: true, name: '魔能', desc: '法强 +35%' }] }),
    it('ludens_tempest', '卢登回响', 3200, 'legendary', ['ap', 'mana', 'cdr'], ['amp_tome', 'sapphire_crystal'], { ap: 90, mp: 600, cdr: 20 }, ''),
    it('void_staff', '虚空之杖', 2800, 'legendary', ['ap', 'magic_pen'], ['amp_tome', 'amp_tome'], { ap: 70, magicPenPct: 0.4 }, ''),
    it('zhonya', '中娅沙漏', 3000, 'legendary', ['ap', 'armor'], ['amp_tome', 'cloth_armor'], { ap: 80, armor: 45 }, '', { activeMeta: { name: '凝滞', cd: 120, desc: '2.5 秒无敌且无法行动' } }),
    it('sunfire', '日炎斗篷', 2700, 'legendary', ['hp', 'armor'], ['ruby_crystal', 'cloth_armor'], { hp: 450, armor: 35 }, '灼烧周围敌人。', { passives: [{ unique: true, name: '献祭', desc: '每秒对周围敌人造成 25 魔法伤害' }] }),
    it('thornmail', '荆棘之甲', 2700, 'legendary', ['armor', 'hp'], ['cloth_armor', 'ruby_crystal'], { armor: 70, hp: 350 }, ''),
    it('spirit_visage', '振奋铠甲', 2900, 'legendary', ['hp', 'mr', 'cdr'], ['ruby_crystal', 'null_mantle'], { hp: 450, mr: 50, cdr: 10 }, ''),
    it('warmogs', '狂徒铠甲', 3000, 'legendary', ['hp'], ['ruby_crystal', 'ruby_crystal'], { hp: 800 }, ''),
    it('redemption', '救赎', 2300, 'support', ['hp', 'cdr', 'heal_shield', 'support'], ['ruby_crystal'], { hp: 200, cdr: 15 }, '', { activeMeta: { name: '救赎', cd: 90, desc: '为周围友军回复 250 生命' } })
  ];
  var ITEM = {};
  ITEMS.forEach(function (x, i) { x.numId = i + 1; ITEM[x.id] = x; });
  function itemByNum(n) { return ITEMS[n - 1] || null; }

  var MODES = {
    classic_5v5: { size: 5, lanes: ['top', 'mid', 'bot'], gold: 500, level: 1, cdMul: 1, costMul: 1, shopAnywhereDead: false, objectives: true },
    classic_3v3: { size: 3, lanes: ['top', 'bot'], gold: 850, level: 1, cdMul: 1, costMul: 1, objectives: false },
    classic_1v1: { size: 1, lanes: ['mid'], gold: 500, level: 1, cdMul: 1, costMul: 1, objectives: false },
    aram: { size: 5, lanes: ['mid'], gold: 1400, level: 3, cdMul: 1, costMul: 1, aram: true, objectives: false },
    urf: { size: 5, lanes: ['top', 'mid', 'bot'], gold: 1500, level: 1, cdMul: 0.2, costMul: 0, urf: true, objectives: true },
    training: { size: 1, enemy: 0, lanes: ['top', 'mid', 'bot'], gold: 5000, level: 1, cdMul: 0.5, costMul: 1, training: true, objectives: true }
  };
  // AI tiers: think interval, retreat threshold, aim error (units), skill use, buys, stat bonus
  var TIERS = {
    novice: { think: 0.9, retreat: 0.12, aim: 220, skill: 0.35, buys: false, bonus: 0.85, lasthit: false, towerSafe: false, focus: false },
    normal: { think: 0.5, retreat: 0.22, aim: 120, skill: 0.6, buys: true, bonus: 1.0, lasthit: false, towerSafe: true, focus: false },
    hard: { think: 0.3, retreat: 0.28, aim: 50, skill: 0.85, buys: true, bonus: 1.05, lasthit: true, towerSafe: true, focus: true },
    nightmare: { think: 0.2, retreat: 0.32, aim: 20, skill: 1.0, buys: true, bonus: 1.15, lasthit: true, towerSafe: true, focus: true },
    doom: { think: 0.12, retreat: 0.35, aim: 0, skill: 1.0, buys: true, bonus: 1.3, lasthit: true, towerSafe: true, focus: true }
  };

  // ---------------------------------------------------------------- helpers
  var seed = 1;
  function rnd() { // mulberry32, seeded so a host's match is reproducible
    seed = (seed + 0x6D2B79F5) | 0;
    var t = Math.imul(seed ^ (seed >>> 15), 1 | seed);
    t = (t + Math.imul(t ^ (t >>> 7), 61 | t)) ^ t;
    return ((t ^ (t >>> 14)) >>> 0) / 4294967296;
  }
  function dist(ax, ay, bx, by) { var dx = bx - ax, dy = by - ay; return Math.sqrt(dx * dx + dy * dy); }
  function du(a, b) { return dist(a.x, a.y, b.x, b.y); }
  function clamp(v, lo, hi) { return v < lo ? lo : v > hi ? hi : v; }
  function r1(v) { return Math.round(v * 10) / 10; }
  function other(team) { return team === 'blue' ? 'red' : 'blue'; }
  function mirror(p) { return [W - p[0], W - p[1]]; }
  function num(v, d) { return typeof v === 'number' && isFinite(v) ? v : d; }
  function parseJson(text) { try { return JSON.parse(text); } catch (e) { return null; } }

  // point at distance d along a polyline
  function along(path, d) {
    for (var i = 0; i < path.length - 1; i++) {
      var a = path[i], b = path[i + 1], l = dist(a[0], a[1], b[0], b[1]);
      if (d <= l) return [a[0] + (b[0] - a[0]) * d / l, a[1] + (b[1] - a[1]) * d / l];
      d -= l;
    }
    return path[path.length - 1].slice();
  }
  function pathLength(path) {
    var s = 0;
    for (var i = 0; i < path.length - 1; i++) s += dist(path[i][0], path[i][1], path[i + 1][0], path[i + 1][1]);
    return s;
  }

  // ---------------------------------------------------------------- match state
  var S = null;       // the simulated match (local, or hosted online)
  var NET = null;     // online / spectate connection state
  var ADV = null;     // adventure state
  var CFG = {};

  function newMatch(modeId, tier) {
    var mode = MODES[modeId] || MODES.classic_5v5;
    return {
      modeId: MODES[modeId] ? modeId : 'classic_5v5', mode: mode, tier: TIERS[tier] || TIERS.normal,
      time: 0, nextId: 1, units: [], shots: [], areas: [], effects: [], pings: [],
      kills: { blue: 0, red: 0 }, towers: { blue: 0, red: 0 }, drakes: { blue: 0, red: 0 },
      baronUntil: { blue: 0, red: 0 }, dragonAt: mode.objectives ? 90 : 1e9, baronAt: mode.objectives && mode.size === 5 ? (mode.urf ? 300 : 600) : 1e9,
      wave: 0, nextWave: mode.training ? 15 : 20, ended: false, winner: '', surrender: {},
      byId: {}, fountain: { blue: FOUNTAIN.blue, red: FOUNTAIN.red }, barrier: BARRIER, lo: 200, hi: W - 200
    };
  }

  function addUnit(u) {
    u.id = S.nextId++;
    u.alive = true; u.yaw = u.team === 'red' ? -2.356 : 0.785; u.state = 0; u.clip = 0; u.animT = 0;
    u.atkCd = 0; u.target = null; u.slowT = 0; u.slowV = 0; u.stunT = 0; u.shield = 0; u.shieldT = 0;
    u.level = u.level || 1; u.swing = 0;
    S.units.push(u); S.byId[u.id] = u;
    return u;
  }

  function structure(kind, team, p, hp, tag, scale, lane, tier) {
    return addUnit({ kind: kind, team: team, x: p[0], y: p[1], hp: hp, maxHp: hp, tag: tag, scale: scale, lane: lane, tier: tier,
      r: kind === 'nexus' ? 260 : kind === 'turret' ? 130 : 170, ad: kind === 'turret' ? 160 : 0, range: kind === 'turret' ? 800 : 0,
      as: 0.85, armor: 60, mr: 60, ms: 0, sight: 1100 });
  }

  function buildMap() {
    var mode = S.mode;
    ['blue', 'red'].forEach(function (team) {
      var side = function (p) { return team === 'blue' ? p : mirror(p); };
      mode.lanes.forEach(function (lane) {
        var path = LANES[lane], d = lane === 'mid' ? [5600, 4000, 2600, 1700] : [7300, 4800, 2800, 1800];
        if (team === 'red') path = path.slice().reverse();
        var hpT = [3500, 3700, 3900];
        for (var i = 0; i < 3; i++) structure('turret', team, along(path, d[i]), hpT[i], 'tower_celestial_' + team, 220, lane, i);
        structure('inhibitor', team, along(path, d[3]), 3000, 'inhibitor_crystal_' + team, 180, lane, 3);
      });
      structure('turret', team, side([1750, 2450]), 2700, 'tower_celestial_' + team, 200, 'base', 4);
      structure('turret', team, side([2450, 1750]), 2700, 'tower_celestial_' + team, 200, 'base', 4);
      S.nexus = S.nexus || {};
      S.nexus[team] = structure('nexus', team, NEXUS[team], 5500, 'nexus_citadel_' + team, 320, 'base', 5);
    });
  }

  // a structure can be damaged once every structure before it in its lane is down
  function vulnerable(u) {
    if (u.kind !== 'turret' && u.kind !== 'inhibitor' && u.kind !== 'nexus') return true;
    if (S.vuln && S.vuln.at === S.time) return !!S.vuln[u.id];
    S.vuln = { at: S.time };
    S.units.forEach(function (v) { if (v.kind === 'turret' || v.kind === 'inhibitor' || v.kind === 'nexus') S.vuln[v.id] = v.alive && structureOpen(v); });
    return !!S.vuln[u.id];
  }
  function structureOpen(u) {
    var list = S.units.filter(function (v) { return v.team === u.team && v.alive && v !== u; });
    if (u.kind === 'nexus') return inhibDown(u.team) && !list.some(function (v) { return v.kind === 'turret' && v.tier === 4; });
    if (u.tier === 4) return inhibDown(u.team);
    return !list.some(function (v) { return v.lane === u.lane && (v.kind === 'turret' || v.kind === 'inhibitor') && v.tier < u.tier; });
  }
  function inhibDown(team) {
    return S.units.some(function (v) { return v.team === team && v.kind === 'inhibitor' && !v.alive; });
  }

  // ---------------------------------------------------------------- heroes
  function addHero(heroId, team, slot, human, name, tier, spells) {
    var def = HEROES[heroId] || HEROES.pk_jianxian;
    spells = spells && spells.length === 2 && SPELLS[spells[0]] && SPELLS[spells[1]] ? spells.slice() : def.spells.slice();
    heroId = HEROES[heroId] ? heroId : 'pk_jianxian';
    var f = S.fountain[team], ang = 0.785 + (slot - 2) * 0.45, sgn = team === 'blue' ? 1 : -1;
    var u = addUnit({ kind: 'hero', team: team, x: f[0] + sgn * 260 * Math.cos(ang), y: f[1] + sgn * 260 * Math.sin(ang),
      heroId: heroId, def: def, tag: 'hero_' + heroId, scale: 120, r: 65, human: human, name: name, slot: slot, sight: 1200,
      level: 1, xp: 0, gold: S.mode.gold, k: 0, d: 0, a: 0, cs: 0, dmg: 0, skillLv: [0, 0, 0, 0], points: 1,
      cd: [0, 0, 0, 0, 0, 0], maxCd: [0, 0, 0, 0, SPELLS[spells[0]].cd, SPELLS[spells[1]].cd], spells: spells,
      items: [null, null, null, null, null, null], respawn: 0, recall: 0, order: null, wardCd: 0, undo: [], assist: {},
      asT: 0, asV: 0, msT: 0, msV: 0, stasisT: 0, weakT: 0, burnT: 0, burnDps: 0, burnSrc: null, potT: 0, dash: null, lastHurt: -99,
      bonus: tier ? tier.bonus : 1, ai: human ? null : { tier: tier || S.tier, next: rnd() * 0.5, lane: null } });
    for (var l = 1; l < S.mode.level; l++) { u.xp = XP_TABLE[l]; }
    checkLevel(u, true);
    recalc(u); u.hp = u.maxHp; u.mp = u.maxMp;
    return u;
  }

  function itemStats(u) {
    var s = {};
    u.items.forEach(function (e) {
      if (!e) return;
      var st = ITEM[e.id].stats;
      for (var k in st) s[k] = (s[k] || 0) + st[k];
    });
    return s;
  }
  function hasItem(u, id) { return u.items.some(function (e) { return e && e.id === id; }); }

  function recalc(u) {
    var d = u.def, lv = u.level - 1, s = itemStats(u), b = u.bonus || 1;
    var oldMax = u.maxHp || 0, oldMp = u.maxMp || 0;
    u.maxHp = (d.hp + d.hpL * lv + (s.hp || 0)) * b;
    u.maxMp = d.mp + d.mpL * lv + (s.mp || 0);
    u.ad = (d.ad + d.adL * lv + (s.ad || 0)) * b + (S.baronUntil[u.team] > S.time ? 40 : 0);
    u.ap = ((s.ap || 0) * (hasItem(u, 'rabadon') ? 1.35 : 1)) * b + (S.baronUntil[u.team] > S.time ? 40 : 0);
    u.armor = d.armor + 3.6 * lv + (s.armor || 0);
    u.mr = d.mr + 1.3 * lv + (s.mr || 0);
    u.asBonus = (s.as || 0) + 0.025 * lv;
    u.crit = s.crit || 0; u.ls = s.ls || 0; u.haste = s.cdr || 0;
    u.armorPenFlat = s.armorPenFlat || 0; u.magicPenFlat = s.magicPenFlat || 0; u.magicPenPct = s.magicPenPct || 0;
    u.msFlat = s.ms || 0; u.msPct = s.msPct || 0;
    u.range = d.range;
    if (u.alive && oldMax) { u.hp += Math.max(0, u.maxHp - oldMax); u.mp += Math.max(0, u.maxMp - oldMp); }
    u.hp = Math.min(u.hp || 0, u.maxHp); u.mp = Math.min(u.mp || 0, u.maxMp);
  }
  function attackSpeed(u) {
    if (u.kind !== 'hero') return u.as;
    return Math.min(2.5, u.def.as * (1 + u.asBonus + (u.asT > 0 ? u.asV : 0)));
  }
  function moveSpeed(u) {
    var ms = u.ms;
    if (u.kind === 'hero') ms = (u.def.ms + u.msFlat) * (1 + u.msPct + (u.msT > 0 ? u.msV : 0)) * (S.mode.urf ? 1.1 : 1);
    if (u.slowT > 0) ms *= 1 - u.slowV;
    return Math.max(120, ms);
  }
  function rMax(lv) { return lv >= 16 ? 3 : lv >= 11 ? 2 : lv >= 6 ? 1 : 0; }
  function canLearn(u, slot) {
    if (u.points <= 0) return false;
    if (slot === 3) return u.skillLv[3] < rMax(u.level);
    return u.skillLv[slot] < 5 && u.skillLv[slot] < Math.ceil(u.level / 2);
  }
  function learn(u, slot) {
    if (slot < 0 || slot > 3 || !canLearn(u, slot)) return false;
    u.skillLv[slot]++; u.points--;
    return true;
  }
  function checkLevel(u, quiet) {
    var up = false;
    while (u.level < 18 && u.xp >= XP_TABLE[u.level]) { u.level++; u.points++; up = true; }
    if (up) recalc(u);
    return up;
  }
  function giveXp(u, xp) { if (u.kind === 'hero' && u.level < 18) { u.xp += xp; checkLevel(u); } }
  function giveGold(u, g) { if (u.kind === 'hero') u.gold += g; }

  function skillValue(u, s, lv) {
    var v = s.v[Math.min(lv, s.v.length) - 1];
    return v + s.sc * (s.dt === 'p' ? u.ad * 0.6 : u.ap);
  }
  function skillCd(u, slot) {
    var s = u.def.skills[slot], lv = Math.max(1, u.skillLv[slot]);
    return s.cd[Math.min(lv, s.cd.length) - 1] * S.mode.cdMul * 100 / (100 + u.haste);
  }
  function skillCost(u, slot) { return Math.round(u.def.skills[slot].cost * S.mode.costMul); }

  // ---------------------------------------------------------------- combat
  function effect(x, y, radius, team) { S.effects.push([r1(x), r1(y), r1(S.time), radius, team]); }

  function hurt(src, dst, amount, type) {
    if (!dst.alive || S.ended || dst.stasisT > 0 || !vulnerable(dst) || amount <= 0) return 0;
    var d = amount;
    if (type === 'p') d *= 100 / (100 + Math.max(0, dst.armor - (src.armorPenFlat || 0)));
    else if (type === 'm') d *= 100 / (100 + Math.max(0, dst.mr * (1 - (src.magicPenPct || 0)) - (src.magicPenFlat || 0)));
    if (src.weakT > 0) d *= 0.6;
    if (src.kind === 'hero' && S.drakes[src.team]) d *= 1 + 0.06 * S.drakes[src.team];
    if (src.kind === 'minion' && dst.kind === 'hero') d *= 0.6;
    if (dst.shield > 0) { var ab = Math.min(dst.shield, d); dst.shield -= ab; d -= ab; }
    dst.hp -= d;
    if (src.kind === 'hero' && dst.kind === 'hero') { src.dmg += d; dst.assist[src.id] = S.time; }
    if (dst.kind === 'hero') { dst.lastHurt = S.time; dst.recall = 0; if (src.kind === 'hero') dst.lastHeroHit = src; }
    if ((dst.kind === 'monster') && !dst.aggro) dst.aggro = src;
    if (src.kind === 'hero' && dst.kind === 'hero') callTowers(src, dst);
    if (dst.hp <= 0) kill(src, dst);
    return d;
  }

  // towers defend allied heroes hit by enemy heroes
  function callTowers(src, dst) {
    S.units.forEach(function (t) {
      if (t.kind === 'turret' && t.alive && t.team === dst.team && du(t, src) <= t.range + src.r) t.target = src;
    });
  }

  function heal(u, v) { if (u.alive) u.hp = Math.min(u.maxHp, u.hp + v); }

  function kill(src, dst) {
    dst.alive = false; dst.hp = 0; dst.target = null;
    effect(dst.x, dst.y, dst.kind === 'hero' ? 260 : 160, dst.team);
    var foe = other(dst.team);
    var killer = src.kind === 'hero' ? src : null;
    if (dst.kind === 'hero') {
      if (!killer && dst.lastHeroHit && S.time - dst.lastHurt < 10 && dst.lastHeroHit.team === foe) killer = dst.lastHeroHit;
      dst.d++; dst.recall = 0; dst.dash = null; dst.order = null;
      dst.respawn = (6 + 2.4 * dst.level) * (S.mode.aram ? 0.7 : S.mode.urf ? 0.5 : 1);
      if (killer) {
        S.kills[killer.team]++; killer.k++; giveGold(killer, 300); giveXp(killer, 120 + 40 * dst.level);
        var helpers = S.units.filter(function (h) {
          return h.kind === 'hero' && h.team === foe && h !== killer && dst.assist[h.id] !== undefined && S.time - dst.assist[h.id] < 10;
        });
        helpers.forEach(function (h) { h.a++; giveGold(h, Math.round(150 / helpers.length)); giveXp(h, 60 + 20 * dst.level); });
      }
      dst.assist = {}; dst.lastHeroHit = null;
      return;
    }
    if (dst.kind === 'minion') {
      if (killer) { killer.cs++; giveGold(killer, dst.bounty); }
      var near = S.units.filter(function (h) { return h.kind === 'hero' && h.alive && h.team === foe && du(h, dst) < 1400; });
      near.forEach(function (h) { giveXp(h, dst.xpv / Math.max(1, near.length) * (near.length > 1 ? 1.25 : 1)); });
      return;
    }
    if (dst.kind === 'monster' && !dst.boss) { if (killer) giveXp(killer, 40 + dst.maxHp / 12); return; }
    if (dst.kind === 'monster') {
      var team = killer ? killer.team : foe;
      if (killer) killer.cs += 4;
      S.units.forEach(function (h) {
        if (h.kind === 'hero' && h.team === team) { giveGold(h, dst.boss === 'baron' ? 300 : 75); giveXp(h, dst.boss === 'baron' ? 600 : 250); }
      });
      if (dst.boss === 'dragon') { S.drakes[team]++; S.dragonAt = S.time + 300; }
      else if (dst.boss === 'baron') { S.baronUntil[team] = S.time + 180; S.baronAt = S.time + 360; heroesOf(team).forEach(recalc); }
      return;
    }
    if (dst.kind === 'turret') {
      S.towers[foe]++;
      heroesOf(foe).forEach(function (h) { giveGold(h, h === killer ? 250 : 100); });
      return;
    }
    if (dst.kind === 'inhibitor') { dst.respawnAt = S.time + 300; heroesOf(foe).forEach(function (h) { giveGold(h, 50); }); return; }
    if (dst.kind === 'nexus') { endMatch(foe); }
  }

  function endMatch(winner) {
    if (S.ended) return;
    S.ended = true; S.winner = winner;
  }

  function heroesOf(team) { return S.units.filter(function (h) { return h.kind === 'hero' && h.team === team; }); }

  function autoAttack(u, t) {
    var dmg = u.ad, crit = false;
    if (u.kind === 'hero' && u.crit > 0 && rnd() < u.crit) { dmg *= hasItem(u, 'infinity_edge') ? 2.15 : 1.75; crit = true; }
    if (u.kind === 'turret') { dmg += S.time / 60 * 4; if (t.kind === 'minion') dmg = t.maxHp * (t.siege ? 0.14 : 0.45); }
    u.atkCd = 1 / attackSpeed(u);
    u.swing = u.swing === 2 ? 3 : 2; u.swingT = 0.3; u.yaw = Math.atan2(t.y - u.y, t.x - u.x);
    if (u.kind === 'hero' && !u.def.ranged || u.kind === 'minion' && u.range < 200 || u.kind === 'monster') {
      var done = hurt(u, t, dmg, 'p');
      if (u.ls) heal(u, done * u.ls);
    } else {
      S.shots.push({ x: u.x, y: u.y, target: t, src: u, team: u.team, speed: u.kind === 'turret' ? 1500 : 2000, dmg: dmg,
        size: u.kind === 'turret' ? 70 : crit ? 50 : 34, auto: true });
    }
  }

  function enemyIn(u, x, y, r, pred) {
    var best = null, bd = 1e9;
    for (var i = 0; i < S.units.length; i++) {
      var v = S.units[i];
      if (!v.alive || v.team === u.team || v.kind === 'ward' && u.kind !== 'hero') continue;
      if (!seen(u.team, v) || !vulnerable(v)) continue;
      if (pred && !pred(v)) continue;
      var d = dist(x, y, v.x, v.y) - v.r;
      if (d <= r && d < bd) { bd = d; best = v; }
    }
    return best;
  }

  function stepShots(dt) {
    var keep = [];
    S.shots.forEach(function (p) {
      if (p.auto) {
        var t = p.target;
        if (!t.alive) return;
        var d = du(p, t), step = p.speed * dt;
        if (d <= step + t.r * 0.5) {
          var done = hurt(p.src, t, p.dmg, 'p');
          if (p.src.ls) heal(p.src, done * p.src.ls);
          return;
        }
        p.x += (t.x - p.x) / d * step; p.y += (t.y - p.y) / d * step; p.a = Math.atan2(t.y - p.y, t.x - p.x);
        keep.push(p);
        return;
      }
      var st = p.speed * dt;
      p.x += Math.cos(p.a) * st; p.y += Math.sin(p.a) * st; p.left -= st;
      for (var i = 0; i < S.units.length; i++) {
        var v = S.units[i];
        if (!v.alive || v.team === p.team || v.kind === 'ward' || v.kind === 'turret' || v.kind === 'inhibitor' || v.kind === 'nexus' || p.hit[v.id]) continue;
        if (dist(p.x, p.y, v.x, v.y) <= p.width + v.r) {
          p.hit[v.id] = true;
          hurt(p.src, v, p.dmg, p.dt);
          if (p.stun) v.stunT = Math.max(v.stunT, p.stun);
          if (p.slow) { v.slowT = 2; v.slowV = p.slow; }
          effect(v.x, v.y, 140, p.team);
          if (!p.pierce) { p.left = 0; break; }
        }
      }
      if (p.left > 0) keep.push(p);
    });
    S.shots = keep;
    var rest = [];
    S.areas.forEach(function (a) {
      a.t -= dt;
      if (a.t > 0) { rest.push(a); return; }
      effect(a.x, a.y, a.rad, a.team);
      S.units.forEach(function (v) {
        if (!v.alive || v.team === a.team || v.kind === 'ward' || v.kind === 'turret' || v.kind === 'inhibitor' || v.kind === 'nexus') return;
        if (dist(a.x, a.y, v.x, v.y) <= a.rad + v.r) {
          hurt(a.src, v, a.dmg, a.dt);
          if (a.stun) v.stunT = Math.max(v.stunT, a.stun);
          if (a.slow) { v.slowT = 2; v.slowV = a.slow; }
        }
      });
    });
    S.areas = rest;
  }

  // ---------------------------------------------------------------- casting
  function canAct(u) { return u.alive && u.stunT <= 0 && u.stasisT <= 0 && !u.dash; }

  function novaHit(u, r, dmg, dt, s) {
    effect(u.x, u.y, r, u.team);
    S.units.forEach(function (v) {
      if (!v.alive || v.team === u.team || v.kind === 'ward' || v.kind === 'turret' || v.kind === 'inhibitor' || v.kind === 'nexus') return;
      if (du(u, v) <= r + v.r) {
        hurt(u, v, dmg, dt);
        if (s && s.stun) v.stunT = Math.max(v.stunT, s.stun);
        if (s && s.slow) { v.slowT = 2; v.slowV = s.slow; }
      }
    });
  }

  function castSkill(u, slot, x, y) {
    if (!canAct(u) || slot < 0 || slot > 3) return false;
    var lv = u.skillLv[slot], s = u.def.skills[slot];
    if (lv <= 0 || u.cd[slot] > 0.001 || u.mp < skillCost(u, slot)) return false;
    u.mp -= skillCost(u, slot);
    u.cd[slot] = u.maxCd[slot] = skillCd(u, slot);
    u.recall = 0;
    var val = skillValue(u, s, lv), a = Math.atan2(y - u.y, x - u.x), d = dist(u.x, u.y, x, y);
    if (d < 1) a = u.yaw;
    u.yaw = a; u.castT = 0.3;
    switch (s.k) {
      case 'shot':
        S.shots.push({ x: u.x, y: u.y, a: a, left: s.r, speed: 1800, width: s.width || 80, dmg: val, dt: s.dt, src: u, team: u.team,
          stun: s.stun, slow: s.slow, pierce: s.pierce, hit: {}, size: slot === 3 ? 90 : 60 });
        break;
      case 'area':
        var dd = Math.min(d, s.r);
        S.areas.push({ x: u.x + Math.cos(a) * dd, y: u.y + Math.sin(a) * dd, t: s.delay || 0.15, rad: s.rad, dmg: val, dt: s.dt, src: u, team: u.team, stun: s.stun, slow: s.slow });
        break;
      case 'dash':
        var dl = Math.min(Math.max(d, 150), s.r);
        u.dash = { x: u.x + Math.cos(a) * dl, y: u.y + Math.sin(a) * dl, dmg: val, dt: s.dt, s: s, hit: {} };
        u.order = null;
        break;
      case 'nova': novaHit(u, s.r, val, s.dt, s); break;
      case 'buff': u.asT = s.dur; u.asV = val; u.msT = s.dur; u.msV = s.ms || 0; break;
      case 'heal':
        S.units.forEach(function (v) { if (v.kind === 'hero' && v.team === u.team && v.alive && du(u, v) <= s.r) heal(v, val); });
        effect(u.x, u.y, s.r, u.team);
        break;
      case 'shield': u.shield = Math.max(u.shield, val); u.shieldT = s.dur; break;
    }
    return true;
  }

  function castSpell(u, slot, x, y) {
    if (!u.alive || u.stunT > 0 || u.stasisT > 0 || slot < 4 || slot > 5 || u.cd[slot] > 0.001) return false;
    var id = u.spells[slot - 4], sp = SPELLS[id], t;
    if (!sp) return false;
    switch (id) {
      case 'flash':
        var a = Math.atan2(y - u.y, x - u.x), d = Math.min(sp.r, dist(u.x, u.y, x, y));
        effect(u.x, u.y, 120, u.team);
        place(u, u.x + Math.cos(a) * d, u.y + Math.sin(a) * d);
        u.dash = null;
        break;
      case 'heal':
        heal(u, 90 + 15 * u.level); u.msT = 1; u.msV = 0.3;
        t = S.units.filter(function (v) { return v.kind === 'hero' && v.team === u.team && v !== u && v.alive && du(u, v) < sp.r; })[0];
        if (t) heal(t, 90 + 15 * u.level);
        break;
      case 'ignite':
      case 'exhaust':
        t = enemyIn(u, u.x, u.y, sp.r, function (v) { return v.kind === 'hero'; });
        if (!t) return false;
        if (id === 'ignite') { t.burnT = 5; t.burnDps = (50 + 20 * u.level) / 5; t.burnSrc = u; }
        else { t.slowT = 3; t.slowV = 0.3; t.weakT = 3; }
        effect(t.x, t.y, 150, u.team);
        break;
      case 'ghost': u.msT = 10; u.msV = 0.4; break;
      case 'barrier': u.shield = Math.max(u.shield, 105 + 15 * u.level); u.shieldT = 2.5; break;
      case 'smite':
        t = enemyIn(u, u.x, u.y, sp.r, function (v) { return v.kind === 'monster' || v.kind === 'minion'; });
        if (!t) return false;
        hurt(u, t, 390 + 20 * u.level, 't');
        effect(t.x, t.y, 150, u.team);
        break;
      case 'tp':
        // to the own turret, minion or ward nearest the aimed point
        t = S.units.filter(function (v) { return v.alive && v.team === u.team && (v.kind === 'turret' || v.kind === 'minion' || v.kind === 'ward'); })
          .sort(function (a, b) { return dist(a.x, a.y, x, y) - dist(b.x, b.y, x, y); })[0];
        if (!t) return false;
        effect(u.x, u.y, 120, u.team);
        place(u, t.x, t.y);
        u.dash = null; u.order = null;
        break;
      case 'cleanse': u.slowT = 0; u.weakT = 0; u.burnT = 0; break;
    }
    u.cd[slot] = u.maxCd[slot] = sp.cd * (S.mode.urf ? 0.5 : 1);
    u.recall = 0;
    return true;
  }

  function useItem(u, slot) {
    var e = u.items[slot];
    if (!e || !u.alive || e.cd > 0.001 || u.stunT > 0) return false;
    var meta = ITEM[e.id].activeMeta;
    if (!meta) return false;
    switch (e.id) {
      case 'health_potion':
        if (u.hp >= u.maxHp) return false;
        u.potT = 15;
        if (--e.count <= 0) u.items[slot] = null;
        return true;
      case 'zhonya': u.stasisT = 2.5; u.order = null; u.recall = 0; break;
      case 'youmuu': u.msT = 6; u.msV = 0.2; break;
      case 'redemption':
        S.units.forEach(function (v) { if (v.kind === 'hero' && v.team === u.team && du(u, v) < 550) heal(v, 250); });
        effect(u.x, u.y, 550, u.team);
        break;
    }
    e.cd = meta.cd;
    return true;
  }

  function placeWard(u, x, y) {
    if (!u.alive || u.wardCd > 0.001) return false;
    var d = dist(u.x, u.y, x, y), a = Math.atan2(y - u.y, x - u.x), l = Math.min(d, 600);
    var mine = S.units.filter(function (w) { return w.kind === 'ward' && w.owner === u; });
    if (mine.length >= 3) { mine[0].alive = false; }
    addUnit({ kind: 'ward', team: u.team, x: u.x + Math.cos(a) * l, y: u.y + Math.sin(a) * l, hp: 3, maxHp: 3, tag: 'ward_' + u.team,
      scale: 40, r: 30, sight: 900, life: 90, owner: u, armor: 0, mr: 0, ms: 0, range: 0, ad: 0, as: 0 });
    u.wardCd = 45;
    return true;
  }

  function place(u, x, y) {
    x = clamp(x, S.lo, S.hi); y = clamp(y, S.lo, S.hi);
    if (u.kind === 'hero' && S.time < S.barrier) {
      var f = S.fountain[u.team], d = dist(f[0], f[1], x, y);
      if (d > GATE_R - 40) { x = f[0] + (x - f[0]) * (GATE_R - 40) / d; y = f[1] + (y - f[1]) * (GATE_R - 40) / d; }
    }
    u.x = x; u.y = y;
  }

  // moves toward a point; returns true when arrived
  function moveTo(u, x, y, dt, stopAt) {
    var d = dist(u.x, u.y, x, y), st = moveSpeed(u) * dt;
    if (d <= (stopAt || 5)) return true;
    u.yaw = Math.atan2(y - u.y, x - u.x);
    u.moving = true;
    if (st >= d - (stopAt || 0)) { st = d - (stopAt || 0); }
    place(u, u.x + (x - u.x) / d * st, u.y + (y - u.y) / d * st);
    return dist(u.x, u.y, x, y) <= (stopAt || 5) + 1;
  }

  // ---------------------------------------------------------------- simulation
  var MINIONS = {
    melee: { hp: 480, ad: 13, range: 110, as: 0.8, armor: 0, mr: 0, bounty: 21, xpv: 60, scale: 70 },
    ranged: { hp: 300, ad: 24, range: 550, as: 0.67, armor: 0, mr: 0, bounty: 14, xpv: 30, scale: 65 },
    siege: { hp: 900, ad: 42, range: 300, as: 1.0, armor: 30, mr: 0, bounty: 60, xpv: 90, scale: 95 },
    super: { hp: 1600, ad: 95, range: 170, as: 0.85, armor: 30, mr: 0, bounty: 60, xpv: 95, scale: 110 }
  };
  function spawnMinion(type, team, lane, k) {
    var m = MINIONS[type], path = LANES[lane], grow = Math.floor(S.time / 90);
    if (team === 'red') path = path.slice().reverse();
    var p = along(path, 350 - k * 90);
    addUnit({ kind: 'minion', mtype: type, team: team, x: p[0] + (k % 2) * 60, y: p[1] - (k % 2) * 60, hp: m.hp + grow * 22, maxHp: m.hp + grow * 22,
      ad: m.ad + grow * 1.5, range: m.range, as: m.as, armor: m.armor, mr: m.mr, ms: 325, bounty: m.bounty, xpv: m.xpv, siege: type === 'siege',
      tag: 'minion_' + type + '_' + team, scale: m.scale, r: 36, sight: 800, lane: lane, path: path, wp: 1 });
  }
  function spawnWave() {
    S.wave++;
    ['blue', 'red'].forEach(function (team) {
      S.mode.lanes.forEach(function (lane) {
        var sup = S.units.some(function (v) { return v.kind === 'inhibitor' && v.team !== team && v.lane === lane && !v.alive; });
        var list = ['melee', 'melee', 'melee'];
        if (S.wave % 3 === 0) list.push(sup ? 'super' : 'siege');
        else if (sup) list.push('super');
        list.push('ranged', 'ranged', 'ranged');
        list.forEach(function (t, k) { spawnMinion(t, team, lane, k); });
      });
    });
  }
  var PITS = { dragon: [9800, 5070], baron: [5070, 9800] };
  function spawnBoss(kind) {
    var p = PITS[kind], hp = kind === 'dragon' ? 3500 + S.time * 1.2 : 8000 + S.time * 2;
    addUnit({ kind: 'monster', boss: kind, team: 'neutral', x: p[0], y: p[1], home: p.slice(), hp: hp, maxHp: hp, ad: kind === 'dragon' ? 90 : 180,
      range: 250, as: 0.6, armor: 40, mr: 40, ms: 300, tag: 'monster_' + kind, scale: kind === 'dragon' ? 260 : 320, r: 150, sight: 0 });
  }

  function computeVision() {
    S.vis = { blue: {}, red: {} };
    var eyes = { blue: [], red: [] };
    S.units.forEach(function (u) { if (u.alive && (u.team === 'blue' || u.team === 'red') && u.sight) eyes[u.team].push(u); });
    ['blue', 'red'].forEach(function (team) {
      var f = S.fountain[team], e = eyes[team], vis = S.vis[team];
      S.units.forEach(function (v) {
        if (v.team === team || !v.alive) return;
        if (dist(f[0], f[1], v.x, v.y) < 1800) { vis[v.id] = true; return; }
        for (var i = 0; i < e.length; i++) {
          var dx = e[i].x - v.x, dy = e[i].y - v.y, r = e[i].sight;
          if (dx * dx + dy * dy <= r * r) { vis[v.id] = true; return; }
        }
      });
    });
  }
  function seen(team, v) {
    if (v.team === team || v.kind === 'turret' || v.kind === 'inhibitor' || v.kind === 'nexus') return true;
    return !!(S.vis && S.vis[team] && S.vis[team][v.id]);
  }

  function validTarget(u, t) { return t && t.alive && t.team !== u.team && seen(u.team, t) && vulnerable(t); }

  function engage(u, t, dt) {
    if (du(u, t) - t.r <= u.range + u.r * 0.5) {
      u.yaw = Math.atan2(t.y - u.y, t.x - u.x);
      if (u.atkCd <= 0) autoAttack(u, t);
      return true;
    }
    moveTo(u, t.x, t.y, dt, Math.max(5, u.range * 0.8));
    return false;
  }

  function stepHero(u, dt) {
    if (!u.alive) {
      u.respawn -= dt;
      if (u.respawn <= 0) {
        var f = S.fountain[u.team];
        u.alive = true; u.respawn = 0; u.hp = u.maxHp; u.mp = u.maxMp; u.x = f[0]; u.y = f[1]; u.order = null;
        u.stunT = u.slowT = u.burnT = u.stasisT = 0;
      }
      return;
    }
    for (var i = 0; i < 6; i++) if (u.cd[i] > 0) u.cd[i] = Math.max(0, u.cd[i] - dt);
    u.items.forEach(function (e) { if (e && e.cd > 0) e.cd = Math.max(0, e.cd - dt); });
    u.wardCd = Math.max(0, u.wardCd - dt);
    ['asT', 'msT', 'slowT', 'stunT', 'stasisT', 'weakT', 'castT', 'swingT'].forEach(function (k) { if (u[k] > 0) u[k] -= dt; });
    if (u.shieldT > 0) { u.shieldT -= dt; if (u.shieldT <= 0) u.shield = 0; }
    if (u.burnT > 0) { u.burnT -= dt; hurt(u.burnSrc || u, u, u.burnDps * dt, 't'); if (!u.alive) return; }
    if (u.potT > 0) { u.potT -= dt; heal(u, 10 * dt); }
    heal(u, (1.5 + 0.25 * u.level) * dt);
    u.mp = Math.min(u.maxMp, u.mp + (2 + u.maxMp * 0.008) * dt);
    var f = S.fountain[u.team];
    if (dist(f[0], f[1], u.x, u.y) < SHOP_R && !(S.mode.aram && S.time > 60)) { heal(u, u.maxHp * 0.12 * dt); u.mp = Math.min(u.maxMp, u.mp + u.maxMp * 0.12 * dt); }
    if (hasItem(u, 'sunfire')) {
      u.burnTick = (u.burnTick || 0) - dt;
      if (u.burnTick <= 0) {
        u.burnTick = 1;
        S.units.forEach(function (v) { if (v.alive && v.team !== u.team && (v.kind === 'minion' || v.kind === 'hero' || v.kind === 'monster') && du(u, v) < 320) hurt(u, v, 25 + u.level * 2, 'm'); });
      }
    }
    u.gold += (S.time > 65 ? (S.mode.aram ? 4 : S.mode.urf ? 4 : S.mode.training ? 20 : 2.1) : 0) * dt;
    if (u.stasisT > 0) return;
    if (u.dash) {
      var dd = dist(u.x, u.y, u.dash.x, u.dash.y), st = 1500 * dt;
      u.yaw = Math.atan2(u.dash.y - u.y, u.dash.x - u.x);
      if (dd <= st) place(u, u.dash.x, u.dash.y);
      else place(u, u.x + (u.dash.x - u.x) / dd * st, u.y + (u.dash.y - u.y) / dd * st);
      // enemies on the dash's path are hit once each
      if (u.dash.dmg > 0) {
        var ds = u.dash;
        S.units.forEach(function (v) {
          if (!v.alive || v.team === u.team || ds.hit[v.id] || v.kind === 'ward' || v.kind === 'turret' || v.kind === 'inhibitor' || v.kind === 'nexus' || du(u, v) > u.r + v.r + 80) return;
          ds.hit[v.id] = true;
          hurt(u, v, ds.dmg, ds.dt);
          if (ds.s.stun) v.stunT = Math.max(v.stunT, ds.s.stun);
          if (ds.s.slow) { v.slowT = 2; v.slowV = ds.s.slow; }
          effect(v.x, v.y, 140, u.team);
        });
      }
      if (dd <= st) u.dash = null;
      return;
    }
    if (u.stunT > 0) return;
    if (u.recall > 0) {
      u.recall -= dt;
      if (u.recall <= 0) { u.recall = 0; u.x = f[0]; u.y = f[1]; u.order = null; effect(u.x, u.y, 200, u.team); }
      return;
    }
    if (u.ai) thinkAI(u, dt);
    runOrder(u, dt);
  }

  function runOrder(u, dt) {
    var o = u.order, t;
    if (!o) {
      t = validTarget(u, u.target) && du(u, u.target) - u.target.r <= u.range + 60 ? u.target : enemyIn(u, u.x, u.y, u.range + 40);
      if (t) { u.target = t; engage(u, t, dt); }
      return;
    }
    switch (o.t) {
      case 'move': if (moveTo(u, o.x, o.y, dt)) u.order = null; break;
      case 'stick': moveTo(u, u.x + o.dx * 300, u.y + o.dy * 300, dt); break;
      case 'hold':
        t = enemyIn(u, u.x, u.y, u.range + 20);
        if (t && u.atkCd <= 0) autoAttack(u, t);
        break;
      case 'attack':
        if (!validTarget(u, o.target)) { u.order = null; break; }
        u.target = o.target; engage(u, o.target, dt);
        break;
      case 'amove':
        t = validTarget(u, u.target) && du(u, u.target) < 900 ? u.target : enemyIn(u, u.x, u.y, 700);
        if (t) { u.target = t; engage(u, t, dt); }
        else if (moveTo(u, o.x, o.y, dt)) u.order = null;
        break;
    }
  }

  function stepMinion(u, dt) {
    if (u.stunT > 0) { u.stunT -= dt; return; }
    if (u.slowT > 0) u.slowT -= dt;
    var t = u.target;
    if (!validTarget(u, t) || du(u, t) > 900) {
      t = null;
      u.scanT = (u.scanT || 0) - dt;
      if (u.scanT <= 0) {
        u.scanT = 0.2;
        t = enemyIn(u, u.x, u.y, 700, function (v) { return v.kind !== 'hero'; }) || enemyIn(u, u.x, u.y, 600);
      }
      u.target = t;
    }
    if (t) { engage(u, t, dt); return; }
    var p = u.path[u.wp];
    if (!p) return;
    if (moveTo(u, p[0], p[1], dt, 40)) u.wp = Math.min(u.wp + 1, u.path.length - 1);
  }

  function stepTurret(u, dt) {
    var t = u.target;
    if (!t || !t.alive || du(u, t) - t.r > u.range || !seen(u.team, t)) {
      t = enemyIn(u, u.x, u.y, u.range, function (v) { return v.kind === 'minion'; }) || enemyIn(u, u.x, u.y, u.range);
      u.target = t;
    }
    if (t && u.atkCd <= 0) autoAttack(u, t);
  }

  function stepMonster(u, dt) {
    if (u.stunT > 0) { u.stunT -= dt; return; }
    if (u.slowT > 0) u.slowT -= dt;
    if (!u.aggro && u.aggroR) u.aggro = enemyIn(u, u.x, u.y, u.aggroR, function (v) { return v.kind === 'hero' && !v.flying; });
    var a = u.aggro;
    if (!a) return;
    if (!a.alive || a.flying || dist(u.home[0], u.home[1], a.x, a.y) > (u.leash || 1100)) {
      u.aggro = null;
      u.x = u.home[0]; u.y = u.home[1]; u.hp = u.maxHp;
      return;
    }
    engage(u, a, dt);
  }

  function step(dt) {
    if (S.ended) return;
    S.time += dt;
    var mode = S.mode;
    if (S.time >= S.nextWave && mode.lanes.length) { spawnWave(); S.nextWave += 30; }
    if (mode.objectives && !mode.training) {
      if (S.time >= S.dragonAt && !S.units.some(function (v) { return v.boss === 'dragon' && v.alive; })) { spawnBoss('dragon'); S.dragonAt = 1e9; }
      if (mode.size === 5 && S.time >= S.baronAt && !S.units.some(function (v) { return v.boss === 'baron' && v.alive; })) { spawnBoss('baron'); S.baronAt = 1e9; }
    }
    ['blue', 'red'].forEach(function (team) {
      if (S.baronUntil[team] && S.baronUntil[team] <= S.time) { S.baronUntil[team] = 0; heroesOf(team).forEach(recalc); }
    });
    computeVision();
    var list = S.units.slice();
    for (var i = 0; i < list.length; i++) {
      var u = list[i];
      u.moving = false;
      if (u.atkCd > 0) u.atkCd -= dt;
      if (u.kind === 'hero') stepHero(u, dt);
      if (!u.alive) {
        if (u.kind === 'inhibitor' && u.respawnAt <= S.time) { u.alive = true; u.hp = u.maxHp; }
        continue;
      }
      if (u.kind === 'minion') stepMinion(u, dt);
      else if (u.kind === 'turret') stepTurret(u, dt);
      else if (u.kind === 'monster') stepMonster(u, dt);
      else if (u.kind === 'ward') { u.life -= dt; if (u.life <= 0) u.alive = false; }
      if (u.swingT > 0 && u.kind !== 'hero') u.swingT -= dt;
      if (u.alive && (u.team === 'blue' || u.team === 'red') && u.kind !== 'turret' && u.kind !== 'inhibitor' && u.kind !== 'nexus' && u.kind !== 'monster') {
        var ef = S.fountain[other(u.team)];
        if (dist(ef[0], ef[1], u.x, u.y) < 1100) hurt({ kind: 'fountain', team: other(u.team) }, u, 800 * dt, 't');
      }
    }
    stepShots(dt);
    S.units = S.units.filter(function (u) {
      if (u.alive || u.kind === 'hero' || u.kind === 'turret' || u.kind === 'inhibitor' || u.kind === 'nexus') return true;
      delete S.byId[u.id];
      return false;
    });
    S.effects = S.effects.filter(function (e) { return S.time - e[2] < 0.5; });
    S.pings = S.pings.filter(function (p) { return S.time - p.time < 3.4; });
  }

  // ---------------------------------------------------------------- shop
  function inShop(u) {
    var f = S.fountain[u.team];
    return !u.alive || dist(f[0], f[1], u.x, u.y) < SHOP_R;
  }
  function compCost(item, inv) {
    var total = 0;
    item.from.forEach(function (c) {
      var i = inv.indexOf(c);
      if (i >= 0) { inv.splice(i, 1); total += ITEM[c].cost; } else total += compCost(ITEM[c], inv);
    });
    return total;
  }
  function ownedIds(u) { return u.items.filter(Boolean).map(function (e) { return e.id; }); }
  function priceFor(u, item) { return Math.max(0, item.cost - compCost(item, ownedIds(u))); }
  function consume(u, item) {
    item.from.forEach(function (c) {
      for (var i = 0; i < 6; i++) if (u.items[i] && u.items[i].id === c) { u.items[i] = null; return; }
      consume(u, ITEM[c]);
    });
  }
  function snapshot(u) { return { gold: u.gold, items: u.items.map(function (e) { return e ? { id: e.id, count: e.count, cd: e.cd } : null; }) }; }

  function buy(u, item, anywhere) {
    if (!item || !anywhere && !inShop(u)) return false;
    var price = priceFor(u, item);
    if (u.gold + 1e-6 < price) return false;
    var snap = snapshot(u);
    if (item.stack) {
      for (var i = 0; i < 6; i++) {
        var e = u.items[i];
        if (e && e.id === item.id) {
          if (e.count >= item.stack) return false;
          e.count++; u.gold -= price; u.undo.push(snap); return true;
        }
      }
    }
    consume(u, item);
    var slot = u.items.indexOf(null);
    if (slot < 0) { u.items = snap.items; return false; }
    u.items[slot] = { id: item.id, count: 1, cd: 0 };
    u.gold -= price; u.undo.push(snap);
    recalc(u);
    return true;
  }
  function sellPrice(item) { return Math.floor(item.cost * (item.stack ? 0.4 : 0.7)); }
  function sell(u, slot) {
    var e = u.items[slot];
    if (!e || !inShop(u)) return false;
    u.undo.push(snapshot(u));
    u.gold += sellPrice(ITEM[e.id]) * (e.count || 1);
    u.items[slot] = null;
    recalc(u);
    return true;
  }
  function undo(u) {
    var snap = u.undo.pop();
    if (!snap || !inShop(u)) return false;
    u.gold = snap.gold; u.items = snap.items;
    recalc(u);
    return true;
  }
  // next purchase toward the hero's build: the item or its most useful affordable component
  function nextBuys(u) {
    var out = [], owned = ownedIds(u);
    if (S.time < 90 && owned.indexOf('health_potion') < 0) out.push(ITEM.health_potion);
    u.def.build.forEach(function (id) {
      if (owned.indexOf(id) >= 0 || out.length >= 4) return;
      out.push(ITEM[id]);
      ITEM[id].from.forEach(function (c) { if (owned.indexOf(c) < 0 && out.indexOf(ITEM[c]) < 0 && out.length < 4) out.push(ITEM[c]); });
    });
    return out.slice(0, 4);
  }
  function aiShop(u) {
    for (var guard = 0; guard < 8; guard++) {
      var list = nextBuys(u), done = false;
      for (var i = 0; i < list.length && !done; i++) {
        var full = u.items.indexOf(null) < 0;
        if (full && list[i].from.length === 0 && !list[i].stack) continue;
        if (priceFor(u, list[i]) <= u.gold && buy(u, list[i])) done = true;
      }
      if (!done) break;
    }
    u.undo = [];
  }

  // ---------------------------------------------------------------- AI
  var SKILL_ORDER = [3, 0, 2, 1];
  function laneFront(u) {
    var lane = u.ai.lane, best = null, bd = 1e9, en = NEXUS[other(u.team)];
    S.units.forEach(function (m) {
      if (m.kind === 'minion' && m.alive && m.team === u.team && m.lane === lane) {
        var d = dist(m.x, m.y, en[0], en[1]);
        if (d < bd) { bd = d; best = m; }
      }
    });
    if (best) return [best.x, best.y, true];
    // no wave: wait behind the foremost own turret of the lane
    var tw = null, td = 1e9;
    S.units.forEach(function (t) {
      if (t.kind === 'turret' && t.alive && t.team === u.team && t.lane === lane) {
        var d = dist(t.x, t.y, en[0], en[1]);
        if (d < td) { td = d; tw = t; }
      }
    });
    if (!tw) return [NEXUS[u.team][0], NEXUS[u.team][1], false];
    var f = NEXUS[u.team], dd = dist(tw.x, tw.y, f[0], f[1]) || 1;
    return [tw.x + (f[0] - tw.x) / dd * 250, tw.y + (f[1] - tw.y) / dd * 250, false];
  }
  function underEnemyTower(u, x, y) {
    return S.units.some(function (t) {
      if (!(t.kind === 'turret' && t.alive && t.team !== u.team && dist(t.x, t.y, x, y) < t.range + 60)) return false;
      var tank = S.units.some(function (m) { return m.kind === 'minion' && m.alive && m.team === u.team && du(m, t) < t.range; });
      return !tank;
    });
  }
  function aiCast(u, foe, fighting) {
    var T = u.ai.tier;
    for (var slot = 3; slot >= 0; slot--) {
      var s = u.def.skills[slot];
      if (u.skillLv[slot] <= 0 || u.cd[slot] > 0 || u.mp < skillCost(u, slot) || rnd() > T.skill) continue;
      var d = foe ? du(u, foe) : 1e9, err = T.aim;
      var ax = foe ? foe.x + (rnd() - 0.5) * 2 * err : u.x, ay = foe ? foe.y + (rnd() - 0.5) * 2 * err : u.y;
      var use = false;
      switch (s.k) {
        case 'shot': case 'area': use = foe && d < s.r * 0.95; break;
        case 'dash': use = fighting && foe && d < s.r + 100 && d > 200 && s.v[0] > 0; break;
        case 'nova': use = foe && d < s.r * 0.9; break;
        case 'buff': use = fighting && foe && d < u.range + 300; break;
        case 'heal': use = u.hp < u.maxHp * 0.6 || S.units.some(function (v) { return v.kind === 'hero' && v.team === u.team && v.alive && du(u, v) < s.r && v.hp < v.maxHp * 0.5; }); break;
        case 'shield': use = S.time - u.lastHurt < 1 && u.hp < u.maxHp * 0.75; break;
      }
      if (slot === 3 && foe && foe.hp > foe.maxHp * 0.8 && T.focus && s.k !== 'heal') use = use && d < 500;
      if (use && castSkill(u, slot, ax, ay)) return true;
    }
    return false;
  }
  function aiSpells(u, foe) {
    for (var slot = 4; slot < 6; slot++) {
      var id = u.spells[slot - 4];
      if (u.cd[slot] > 0) continue;
      var hpR = u.hp / u.maxHp, ok = false, x = u.x, y = u.y;
      if (id === 'heal' || id === 'barrier') ok = hpR < 0.3 && S.time - u.lastHurt < 1.5;
      else if (id === 'ignite') ok = foe && foe.hp < foe.maxHp * 0.3 && du(u, foe) < 550;
      else if (id === 'exhaust') ok = foe && du(u, foe) < 600 && hpR < 0.6;
      else if (id === 'ghost') ok = u.ai.retreating && S.time - u.lastHurt < 2;
      else if (id === 'flash' && u.ai.tier.focus) {
        ok = hpR < 0.18 && foe && du(u, foe) < 500;
        var f = S.fountain[u.team]; x = f[0]; y = f[1];
      }
      if (ok) castSpell(u, slot, x, y);
    }
  }
  function thinkAI(u, dt) {
    var ai = u.ai, T = ai.tier;
    ai.next -= dt;
    if (ai.next > 0) return;
    ai.next = T.think * (0.8 + rnd() * 0.4);
    while (u.points > 0) {
      var learnt = false;
      for (var i = 0; i < 4 && !learnt; i++) learnt = learn(u, SKILL_ORDER[i]);
      if (!learnt) break;
    }
    if (inShop(u) && T.buys) aiShop(u);
    else if (inShop(u) && u.gold > 800) aiShop(u);
    var f = S.fountain[u.team], hpR = u.hp / u.maxHp, atBase = dist(f[0], f[1], u.x, u.y) < SHOP_R;
    var foe = null, fd = 1e9, foes = 0, friends = 0;
    S.units.forEach(function (v) {
      if (v.kind !== 'hero' || !v.alive) return;
      var d = du(u, v);
      if (v.team === u.team) { if (d < 1200) friends++; return; }
      if (!seen(u.team, v) || d > 1300) return;
      foes++;
      var score = T.focus ? d * (0.4 + v.hp / v.maxHp) : d;
      if (score < fd) { fd = score; foe = v; }
    });
    if (ai.retreating) {
      if (atBase && hpR > 0.92) ai.retreating = false;
      else {
        aiSpells(u, foe);
        if (!foes && !atBase && dist(f[0], f[1], u.x, u.y) > 2500 && S.time - u.lastHurt > 2) { u.recall = S.baronUntil[u.team] > S.time ? 4 : 8; u.order = null; return; }
        if (foe && T.focus) aiCast(u, foe, false);
        u.order = { t: 'move', x: f[0], y: f[1] };
        return;
      }
    }
    if (hpR < T.retreat || (u.mp < u.maxMp * 0.1 && !foes && T.focus)) { ai.retreating = true; u.order = { t: 'move', x: f[0], y: f[1] }; return; }
    if (T.buys && !foes && !atBase && T.focus) {
      var want = nextBuys(u)[0];
      if (want && u.gold > priceFor(u, want) + 400 && dist(f[0], f[1], u.x, u.y) > 4000 && S.time - u.lastHurt > 3) { u.recall = 8; u.order = null; return; }
    }
    if (foe) {
      var mine = hpR * (u.level + 1) * (1 + 0.5 * friends), theirs = foe.hp / foe.maxHp * (foe.level + 1) * (1 + 0.5 * (foes - 1));
      var fight = mine >= theirs * (T.focus ? 0.9 : 0.7);
      if (T.towerSafe && underEnemyTower(u, foe.x, foe.y) && foe.hp > foe.maxHp * 0.2) fight = false;
      if (fight) {
        aiCast(u, foe, true); aiSpells(u, foe);
        u.order = { t: 'attack', target: foe };
        return;
      }
      if (du(u, foe) < foe.range + 250) {
        aiCast(u, foe, false);
        var d = du(u, foe) || 1;
        u.order = { t: 'move', x: u.x + (u.x - foe.x) / d * 500, y: u.y + (u.y - foe.y) / d * 500 };
        return;
      }
    }
    // strong teams on hard and above take dragon and baron; everyone helps once an ally pulled it
    if (T.focus && S.mode.objectives) {
      var alive = heroesOf(u.team).filter(function (h) { return h.alive; }).length;
      var boss = S.units.filter(function (v) {
        return v.kind === 'monster' && v.boss && v.alive && du(u, v) < 5000 &&
          (v.aggro && v.aggro.team === u.team || S.time > 480 && hpR > 0.7 && alive >= S.mode.size - 1);
      })[0];
      if (boss && seen(u.team, boss)) { aiCast(u, boss, true); u.order = { t: 'attack', target: boss }; return; }
      if (boss) { u.order = { t: 'amove', x: boss.home[0], y: boss.home[1] }; return; }
    }
    // farm the nearest wave
    var farm = null, best = 1e9;
    S.units.forEach(function (m) {
      if ((m.kind !== 'minion' && !(m.kind === 'monster' && m.aggro && m.aggro.team === u.team)) || !m.alive || m.team === u.team || !seen(u.team, m)) return;
      var d = du(u, m);
      if (d > 900) return;
      if (T.towerSafe && underEnemyTower(u, m.x, m.y)) return;
      var sc = T.lasthit ? (m.hp <= u.ad * 1.1 ? d * 0.2 : d + m.hp) : d;
      if (sc < best) { best = sc; farm = m; }
    });
    if (farm) {
      if (T.focus && u.mp > u.maxMp * 0.6 && rnd() < 0.15) aiCast(u, farm, false);
      u.order = { t: 'attack', target: farm };
      return;
    }
    var st = enemyIn(u, u.x, u.y, 900, function (v) { return v.kind === 'turret' || v.kind === 'inhibitor' || v.kind === 'nexus'; });
    if (st && (!T.towerSafe || st.kind !== 'turret' || !underEnemyTower(u, st.x, st.y))) { u.order = { t: 'attack', target: st }; return; }
    if (!ai.lane) ai.lane = S.mode.lanes.length === 3 ? ['mid', 'top', 'bot', 'bot', 'top'][u.slot % 5] : S.mode.lanes[u.slot % S.mode.lanes.length];
    var p = laneFront(u);
    var tx = p[0] + (rnd() - 0.5) * 200, ty = p[1] + (rnd() - 0.5) * 200;
    if (p[2]) { var n = NEXUS[u.team], dn = dist(tx, ty, n[0], n[1]) || 1; tx += (n[0] - tx) / dn * 250; ty += (n[1] - ty) / dn * 250; }
    if (!T.towerSafe || !underEnemyTower(u, tx, ty)) u.order = { t: 'amove', x: tx, y: ty };
    else u.order = { t: 'move', x: tx + (f[0] - tx) * 0.1, y: ty + (f[1] - ty) * 0.1 };
  }

  // ---------------------------------------------------------------- inputs
  function applyInput(u, name, x, y, arg) {
    if (!u || S.ended) return;
    x = num(x, u.x); y = num(y, u.y); arg = num(arg, 0) | 0;
    var t;
    switch (name) {
      case 'stick':
        var l = Math.sqrt(x * x + y * y);
        if (l > 0.01 && u.alive) { u.order = { t: 'stick', dx: x / l, dy: y / l }; u.recall = 0; }
        break;
      case 'stop': u.order = null; u.target = null; break;
      case 'move': u.order = { t: 'move', x: x, y: y }; u.recall = 0; break;
      case 'right_click':
        t = enemyIn(u, x, y, 160);
        u.order = t ? { t: 'attack', target: t } : { t: 'move', x: x, y: y };
        u.recall = 0;
        break;
      case 'attack':
        if (dist(u.x, u.y, x, y) > 250) t = enemyIn(u, x, y, 300);
        if (!t) t = enemyIn(u, u.x, u.y, u.range + 400, function (v) { return v.kind === 'hero'; }) || enemyIn(u, u.x, u.y, u.range + 400);
        if (t) { u.order = { t: 'attack', target: t }; u.recall = 0; }
        break;
      case 'attack_move': u.order = { t: 'amove', x: x, y: y }; u.recall = 0; break;
      case 'hold': u.order = { t: 'hold' }; break;
      case 'lasthit':
        var low = null;
        S.units.forEach(function (m) {
          if (m.kind === 'minion' && m.alive && m.team !== u.team && du(u, m) < u.range + 400 && seen(u.team, m) && (!low || m.hp < low.hp)) low = m;
        });
        if (low) u.order = { t: 'attack', target: low };
        break;
      case 'tower':
        t = enemyIn(u, u.x, u.y, 1600, function (v) { return v.kind === 'turret' || v.kind === 'inhibitor' || v.kind === 'nexus'; });
        if (t) u.order = { t: 'attack', target: t };
        break;
      case 'cast': if (arg < 4) castSkill(u, arg, x, y); else castSpell(u, arg, x, y); break;
      case 'learn': learn(u, arg); break;
      case 'ward': placeWard(u, x, y); break;
      case 'item': useItem(u, arg); break;
      case 'recall':
        if (u.alive && u.recall <= 0 && !inShopZoneStrict(u)) { u.recall = S.baronUntil[u.team] > S.time ? 4 : 8; u.order = null; }
        break;
      case 'buy': buy(u, itemByNum(arg)); break;
      case 'sell': sell(u, arg); break;
      case 'undo': undo(u); break;
      case 'surrender':
        S.surrender[u.id] = arg === 1;
        var humans = heroesOf(u.team).filter(function (h) { return h.human; });
        if (humans.length && humans.every(function (h) { return S.surrender[h.id]; })) endMatch(other(u.team));
        break;
      case 'ping': S.pings.push({ x: r1(x), y: r1(y), time: r1(S.time), type: arg || 1, team: u.team }); break;
    }
  }
  function inShopZoneStrict(u) { var f = S.fountain[u.team]; return dist(f[0], f[1], u.x, u.y) < 300; }

  // ---------------------------------------------------------------- frame output
  function unitRow(u) {
    var clip = !u.alive ? 4 : u.castT > 0 ? 3 : u.swingT > 0 ? 2 : u.moving || u.dash ? 1 : 0;
    if (clip !== u.clip) { u.clip = clip; u.clipAt = S.time; }
    var state = u.recall > 0 ? 7 : u.swingT > 0 ? u.swing : u.moving ? 1 : 0;
    var row = [u.id, u.kind, u.team, r1(u.x), r1(u.y), Math.max(0, Math.round(u.hp)), Math.round(u.maxHp), u.heroId || null,
      Math.round(u.yaw * 100) / 100, state, u.level || 1, true, u.kind === 'hero' && u.flying ? 160 : 0, 0, 0, u.tag, u.scale, clip,
      r1(S.time - (u.clipAt || 0)), u.alive];
    if (u.label) row.push(u.label);
    return row;
  }

  function heroPanel(u) {
    var zone = inShop(u), buys = nextBuys(u), potion = -1, actives = [];
    u.items.forEach(function (e, i) {
      if (!e) return;
      if (e.id === 'health_potion') { if (potion < 0) potion = i; } else if (ITEM[e.id].activeMeta) actives.push(i);
    });
    if (!zone) u.undo = [];
    var first = zone && buys[0] ? buys[0] : null;
    return {
      heroId: u.heroId, k: u.k, d: u.d, a: u.a, cs: u.cs, gold: Math.floor(u.gold), level: u.level,
      hp: r1(Math.max(0, u.hp)), maxHp: r1(u.maxHp), mp: r1(u.mp), maxMp: r1(u.maxMp), shield: r1(u.shield), respawn: r1(Math.max(0, u.respawn)), recall: r1(Math.max(0, u.recall)),
      ranged: u.def.ranged, atkRange: u.range, levels: u.skillLv.slice(), points: u.points,
      canLearn: [0, 1, 2, 3].map(function (i) { return canLearn(u, i); }),
      cd: u.cd.map(r1), maxCd: [0, 1, 2, 3].map(function (i) { return r1(skillCd(u, i)); }).concat([u.maxCd[4], u.maxCd[5]]),
      skillCosts: [0, 1, 2, 3].map(function (i) { return skillCost(u, i); }),
      skills: u.def.skills.map(function (s) { return s.n; }).concat(u.spells.map(function (id) { return SPELLS[id].name; })),
      ranges: u.def.skills.map(function (s) { return s.k === 'nova' || s.k === 'heal' ? s.r : s.k === 'buff' || s.k === 'shield' ? 0 : s.r; }),
      spells: u.spells.slice(),
      itemIds: u.items.map(function (e) { return e ? e.id : null; }),
      itemCd: u.items.map(function (e) { return e ? r1(e.cd) : 0; }),
      activeSlots: actives, potionSlot: potion, wardCd: r1(u.wardCd),
      shop: first ? { itemId: first.id, name: first.name, cost: priceFor(u, first), id: first.numId } : null,
      shopItems: buys.map(function (x) { var c = priceFor(u, x); return { itemId: x.id, id: x.numId, cost: c, canBuy: zone && c <= u.gold, name: x.name }; }),
      inShopZone: zone, undo: u.undo.length, dodge: 0
    };
  }

  function scoreRows(selfId) {
    var rows = [];
    ['blue', 'red'].forEach(function (team) {
      heroesOf(team).forEach(function (h) {
        rows.push({ id: h.id, team: team, self: h.id === selfId, alive: h.alive, respawn: r1(Math.max(0, h.respawn)), heroId: h.heroId,
          hero: h.def.name, name: h.name, level: h.level, spells: h.spells.slice(), k: h.k, d: h.d, a: h.a, cs: h.cs, gold: Math.floor(h.gold),
          items: h.items.map(function (e) { return e ? e.id : null; }), hp: Math.round(Math.max(0, h.hp)), maxHp: Math.round(h.maxHp),
          mp: Math.round(h.mp), maxMp: Math.round(h.maxMp), dmg: Math.round(h.dmg) });
      });
    });
    return rows;
  }

  // the match as one viewer sees it; team '' = spectator (sees everything)
  function matchFrame(selfId, team) {
    var me = S.byId[selfId] || null, view = team || 'blue';
    var units = [];
    S.units.forEach(function (u) { if (!team || seen(team, u)) units.push(unitRow(u)); });
    var f = S.fountain[view], barrier = Math.max(0, S.barrier - S.time), rot = view === 'blue' ? 0 : Math.PI;
    var dragonAlive = S.units.some(function (v) { return v.boss === 'dragon' && v.alive; });
    var baronAlive = S.units.some(function (v) { return v.boss === 'baron' && v.alive; });
    var out = {
      id: me ? me.id : -1, team: view, time: r1(S.time), status: 'ok', units: units,
      shots: S.shots.filter(function (p) { return !team || p.team === team || S.vis && S.vis[team] && p.src && S.vis[team][p.src.id] || p.src.kind === 'turret'; })
        .map(function (p) { return [r1(p.x), r1(p.y), Math.round((p.a || 0) * 100) / 100, p.size, p.team]; }),
      effects: S.effects.slice(),
      blueKills: S.kills.blue, redKills: S.kills.red, blueTowers: S.towers.blue, redTowers: S.towers.red,
      dragonCd: dragonAlive ? 0 : Math.max(0, Math.ceil(S.dragonAt < 1e8 ? S.dragonAt - S.time : 0)),
      baronCd: baronAlive ? 0 : Math.max(0, Math.ceil(S.baronAt < 1e8 ? S.baronAt - S.time : 0)),
      barrier: r1(barrier),
      gate: barrier > 0 && team ? { cx: f[0], cy: f[1], innerR: GATE_R, arcStartRad: r1(-0.7 + rot), arcEndRad: r1(2.27 + rot) } : null,
      pings: S.pings.filter(function (p) { return !team || p.team === team; }).map(function (p) { return { x: p.x, y: p.y, time: p.time, type: p.type }; }),
      roster: S.units.filter(function (u) { return u.kind === 'hero'; }).length,
      spectate: !team, ended: S.ended, winner: S.winner, invalid: false,
      scoreboard: scoreRows(selfId)
    };
    if (me) {
      out.hero = heroPanel(me);
      out.allies = heroesOf(me.team).filter(function (h) { return h !== me; }).slice(0, 4).map(function (h) {
        return { heroId: h.heroId, alive: h.alive, ultReady: h.skillLv[3] > 0 && h.cd[3] <= 0, respawn: r1(Math.max(0, h.respawn)), hp: Math.round(Math.max(0, h.hp)), maxHp: Math.round(h.maxHp), x: r1(h.x), y: r1(h.y) };
      });
    }
    return out;
  }

  // ---------------------------------------------------------------- local match
  var LOCAL = null; // { selfId }
  function pickHeroes(n, exclude) {
    var pool = HERO_IDS.filter(function (h) { return exclude.indexOf(h) < 0; }), out = [];
    for (var i = 0; i < n; i++) {
      if (!pool.length) pool = HERO_IDS.slice();
      out.push(pool.splice(Math.floor(rnd() * pool.length), 1)[0]);
    }
    return out;
  }
  // humans: [{ heroId, name, team, key, spells, label, away }] get seats (an away one is played by AI until its
  // player takes it); booked: [{ heroId, team }] the heroes of AI seats; the rest of each side is AI with drawn heroes
  function setupMatch(modeId, tierId, humans, booked) {
    S = newMatch(modeId, tierId);
    buildMap();
    var size = S.mode.size, seats = {};
    booked = booked || [];
    ['blue', 'red'].forEach(function (team) {
      var n = team === 'red' && S.mode.enemy === 0 ? 0 : size;
      var mine = humans.filter(function (h) { return h.team === team; }).slice(0, Math.max(n, 0));
      var used = humans.concat(booked).map(function (h) { return h.heroId; });
      var bots = booked.filter(function (b) { return b.team === team; }).map(function (b) { return b.heroId; });
      bots = bots.concat(pickHeroes(n - mine.length - bots.length, used));
      for (var slot = 0; slot < n; slot++) {
        var h = mine[slot];
        if (h) {
          var heroId = S.mode.aram ? pickHeroes(1, used)[0] : h.heroId;
          used.push(heroId);
          var u = addHero(heroId, team, slot, !h.away, h.name, null, h.spells);
          u.label = h.label;
          seats[h.key] = u.id;
        } else {
          var b = bots.shift();
          used.push(b);
          addHero(b, team, slot, false, 'AI·' + HEROES[b].name, team === 'red' ? S.tier : null);
        }
      }
    });
    return seats;
  }

  // ---------------------------------------------------------------- online (battle socket)
  function utf8Bytes(s) {
    var b = unescape(encodeURIComponent(s)), out = new Array(b.length);
    for (var i = 0; i < b.length; i++) out[i] = b.charCodeAt(i);
    return out;
  }
  function decodePayload(s) { try { return decodeURIComponent(escape(s)); } catch (e) { return s; } }
  function send(obj) { if (NET && NET.open) NET.outgoing.push(utf8Bytes(JSON.stringify(obj))); }

  function startNet(cfg, spectate) {
    NET = { role: 'wait', spectate: spectate, nonce: Math.floor(Math.random() * 1e9) + 1, epoch: 1, closeEpoch: 0, open: false, outgoing: [],
      waitT: 0, waits: 0, joins: {}, lastStateAt: 0, clock: 0, state: null, selfId: -1, team: 'blue', rtt: 0, pingT: 0,
      status: 'ok', connection: '', reconnects: 0, reopenT: 0, needRefresh: false, hero: cfg.hero || 'pk_jianxian',
      modeId: cfg.modeId || 'classic_5v5', matchId: String(cfg.matchId || ''), token: String(cfg.token || ''), seats: {}, keys: {}, booking: null, sendT: 0 };
  }
  function netJoin() {
    send({ t: 'join', matchId: NET.matchId, token: NET.token, nonce: NET.nonce, hero: NET.hero, name: CFG.name || '', modeId: NET.modeId, spectate: NET.spectate });
  }
  function becomeHost() {
    NET.role = 'host';
    seed = NET.nonce;
    // a booked match seats every player (key '' = an AI seat) on its side with its hero, spells and name
    var b = NET.booking, key = b ? b.key : NET.nonce, humans = [{ heroId: NET.hero, name: CFG.name || '', team: 'blue', key: NET.nonce }], booked = [];
    if (b) {
      humans = b.seats.filter(function (s) { return s.key; }).map(function (s) {
        return { heroId: s.hero, name: s.name, label: s.name, team: s.team, key: s.key, away: s.key !== key,
          spells: (s.spells || []).map(function (id) { return String(id).replace(/^s_/, ''); }) };
      });
      booked = b.seats.filter(function (s) { return !s.key && HEROES[s.hero]; }).map(function (s) { return { heroId: s.hero, team: s.team }; });
    }
    NET.keys = setupMatch(NET.modeId, 'normal', humans, booked);
    NET.selfId = NET.keys[key]; NET.team = S.byId[NET.selfId].team;
    send({ t: 'host', nonce: NET.nonce });
    Object.keys(NET.joins).forEach(function (k) { seatPeer(NET.joins[k]); });
  }
  function seatPeer(m) {
    if (m.spectate || m.nonce === NET.nonce) return;
    var id = NET.seats[m.nonce];
    // a booked player takes (back) the seat of its key, with its hero, gold and items; AI is off while it holds it
    if (!id && NET.keys[m.key]) {
      id = NET.keys[m.key];
      for (var k in NET.seats) if (NET.seats[k] === id) delete NET.seats[k];
      NET.seats[m.nonce] = id;
      var u = S.byId[id];
      u.human = true; u.ai = null; u.order = null;
    }
    if (!id) {
      var counts = { blue: 0, red: 0 };
      S.units.forEach(function (u) { if (u.kind === 'hero' && u.human) counts[u.team]++; });
      var team = counts.red < counts.blue ? 'red' : 'blue';
      var bot = heroesOf(team).filter(function (u) { return !u.human; })[0] || heroesOf(other(team)).filter(function (u) { return !u.human; })[0];
      if (!bot) return;
      var def = HEROES[m.hero] ? m.hero : bot.heroId;
      bot.human = true; bot.ai = null; bot.bonus = 1; bot.name = String(m.name || '').slice(0, 16) || '玩家'; bot.label = bot.name;
      bot.heroId = def; bot.def = HEROES[def]; bot.tag = 'hero_' + def; bot.spells = bot.def.spells.slice(); bot.order = null;
      recalc(bot); bot.hp = bot.maxHp; bot.mp = bot.maxMp;
      id = NET.seats[m.nonce] = bot.id;
    }
    send({ t: 'seat', to: m.nonce, id: id, team: S.byId[id].team });
  }
  function hostState() {
    var shared = matchFrame(-1, ''), vis = { blue: [], red: [] }, panels = {}, allies = { blue: [], red: [] };
    ['blue', 'red'].forEach(function (team) {
      for (var k in S.vis[team]) vis[team].push(+k);
      heroesOf(team).forEach(function (h) {
        allies[team].push({ id: h.id, heroId: h.heroId, alive: h.alive, ultReady: h.skillLv[3] > 0 && h.cd[3] <= 0, respawn: r1(Math.max(0, h.respawn)), hp: Math.round(Math.max(0, h.hp)), maxHp: Math.round(h.maxHp), x: r1(h.x), y: r1(h.y) });
        if (h.human) panels[h.id] = heroPanel(h);
      });
    });
    shared.pings = S.pings.map(function (p) { return { x: p.x, y: p.y, time: p.time, type: p.type, team: p.team }; });
    return { t: 'state', f: shared, vis: vis, panels: panels, allies: allies };
  }
  function onNetMessage(text) {
    var m = parseJson(decodePayload(text));
    if (!m || typeof m !== 'object') return;
    switch (m.t) {
      case 'join':
        // our own join echoed by the service names the hero the match booked for us (the draft's pick), our key
        // and the match's seats
        if (m.nonce === NET.nonce) { if (NET.role === 'wait') { if (HEROES[m.hero]) NET.hero = m.hero; if (m.seats) NET.booking = m; } break; }
        NET.joins[m.nonce] = m;
        if (NET.role === 'host') { seatPeer(m); send({ t: 'host', nonce: NET.nonce }); }
        break;
      case 'leave':
        // a player who left is played by AI until it takes its seat again
        var u = NET.role === 'host' && S.byId[NET.seats[m.nonce]];
        if (u) { u.human = false; u.ai = { tier: S.tier, next: 0, lane: null }; delete NET.seats[m.nonce]; }
        break;
      case 'host': if (NET.role === 'wait') NET.role = NET.spectate ? 'spectator' : 'peer'; NET.lastStateAt = NET.clock; break;
      case 'seat': if (m.to === NET.nonce && NET.role !== 'host') { NET.selfId = m.id; NET.team = m.team === 'red' ? 'red' : 'blue'; NET.role = 'peer'; } break;
      case 'state':
        if (NET.role === 'host') break;
        if (NET.role === 'wait') NET.role = NET.spectate ? 'spectator' : 'peer';
        NET.state = m; NET.lastStateAt = NET.clock;
        if (m.f && m.f.units && m.f.units.some(function (u) { return u[7] && !HEROES[u[7]]; })) NET.status = 'unsupported';
        break;
      case 'in':
        if (NET.role === 'host' && NET.seats[m.n] && m.a) applyInput(S.byId[NET.seats[m.n]], String(m.a[0]), m.a[1], m.a[2], m.a[3]);
        break;
      case 'ping': if (NET.role === 'host') send({ t: 'pong', to: m.n, at: m.at }); break;
      case 'pong': if (m.to === NET.nonce) NET.rtt = Math.max(0, Date.now() - num(m.at, Date.now())); break;
      case 'kicked': NET.status = 'kicked'; break;
      case 'refresh': NET.needRefresh = true; break;
      case 'error': NET.status = 'failed'; break;
    }
  }
  function netIncoming(type, payload) {
    if (type === 'open') {
      NET.open = true; NET.connection = ''; NET.waitT = 0;
      netJoin();
    } else if (type === 'close') {
      NET.open = false;
      if (NET.ended) return;
      if (NET.reconnects < 3) { NET.reconnects++; NET.connection = 'reconnecting'; NET.reopenT = 1.5; }
      else NET.status = 'failed';
    } else if (type === 'data') onNetMessage(payload);
  }
  function netFrame(dt) {
    NET.clock += dt;
    if (NET.reopenT > 0) { NET.reopenT -= dt; if (NET.reopenT <= 0) NET.epoch++; }
    var f;
    if (NET.role === 'wait' && NET.open) {
      NET.waitT += dt;
      if (NET.waitT > 1.2) {
        NET.waitT = 0; NET.waits++;
        var lower = Object.keys(NET.joins).some(function (k) { return !NET.joins[k].spectate && NET.joins[k].nonce < NET.nonce; });
        if (!NET.spectate && (!lower || NET.waits > 3)) becomeHost();
        else if (NET.spectate && NET.waits > 8) NET.status = 'failed';
      }
    }
    if (NET.role === 'host') {
      var left = Math.min(dt, 0.2);
      while (left > 1e-6) { var s = Math.min(0.05, left); step(s); left -= s; }
      NET.sendT -= dt;
      // the final state goes out at once: the client stops calling frame when the match ends
      if ((NET.sendT <= 0 || S.ended) && NET.open) { NET.sendT = 0.1; send(hostState()); }
      f = matchFrame(NET.selfId, NET.team);
    } else if (NET.state) {
      if (NET.clock - NET.lastStateAt > 6 && !NET.ended) NET.status = 'failed';
      f = peerFrame();
      NET.pingT -= dt;
      if (NET.pingT <= 0) { NET.pingT = 2; send({ t: 'ping', n: NET.nonce, at: Date.now() }); }
    } else {
      if (NET.clock > 20) NET.status = 'failed';
      f = { id: -1, team: 'blue', time: 0, status: 'ok', units: [], shots: [], effects: [], spectate: NET.spectate, roster: 0 };
    }
    if (f.ended) NET.ended = true;
    if (NET.status !== 'ok') NET.closeEpoch = NET.epoch;
    f.status = NET.status === 'ok' ? f.status : NET.status;
    f.socketEpoch = NET.epoch; f.closeSocketEpoch = NET.closeEpoch; f.outgoing = NET.outgoing; NET.outgoing = [];
    f.rtt = NET.rtt; f.connection = NET.connection; f.needTokenRefresh = NET.needRefresh;
    return f;
  }
  function peerFrame() {
    var st = NET.state, f = {}, k;
    for (k in st.f) f[k] = st.f[k];
    var spectator = NET.role === 'spectator' || NET.selfId < 0;
    f.spectate = spectator;
    if (spectator) { f.id = -1; f.team = 'blue'; return f; }
    var team = NET.team, vis = {};
    (st.vis && st.vis[team] || []).forEach(function (id) { vis[id] = true; });
    f.id = NET.selfId; f.team = team;
    f.units = st.f.units.filter(function (u) { return u[2] === team || u[1] === 'turret' || u[1] === 'inhibitor' || u[1] === 'nexus' || vis[u[0]]; });
    f.pings = (st.f.pings || []).filter(function (p) { return p.team === team; });
    f.hero = st.panels && st.panels[NET.selfId] || undefined;
    f.allies = (st.allies && st.allies[team] || []).filter(function (a) { return a.id !== NET.selfId; }).slice(0, 4);
    f.scoreboard = (st.f.scoreboard || []).map(function (r) { var o = {}; for (var key in r) o[key] = r[key]; o.self = r.id === NET.selfId; return o; });
    var fo = FOUNTAIN[team], barrier = num(st.f.barrier, 0);
    f.gate = barrier > 0 ? { cx: fo[0], cy: fo[1], innerR: GATE_R, arcStartRad: team === 'blue' ? -0.7 : r1(-0.7 + Math.PI), arcEndRad: team === 'blue' ? 2.27 : r1(2.27 + Math.PI) } : null;
    return f;
  }

  // ---------------------------------------------------------------- adventure
  var REGIONS = {
    taoyuan: { title: '桃源', size: 9000, monster: 'monster_spirit', hp: 420, ad: 22 },
    yujing: { title: '玉京', size: 9000, monster: 'monster_golem', hp: 700, ad: 34 },
    yaoyu: { title: '瑶屿', size: 9000, monster: 'monster_serpent', hp: 950, ad: 45 },
    yunhai: { title: '云海', size: 9000, monster: 'monster_roc', hp: 1300, ad: 60 }
  };
  var REGION_ORDER = ['taoyuan', 'yujing', 'yaoyu', 'yunhai'];
  var ARENAS = ['jade', 'flame', 'celestial'];
  var CHAPTER_NAMES = ['青玉擂台', '赤焰擂台', '天穹擂台', '青玉险关', '赤焰险关', '天穹险关'];

  function advMode() { return { size: 1, lanes: [], gold: 0, level: 1, cdMul: 1, costMul: 1, objectives: false, adventure: true }; }

  function startAdventure(cfg) {
    var kind = cfg.adventure === 'world' ? 'world' : 'stage';
    var save = parseJson(String(cfg.save || '')) || {};
    ADV = { kind: kind, online: !!cfg.online, name: String(cfg.name || ''), heroId: HEROES[cfg.hero] ? cfg.hero : 'pk_jianxian',
      p: { floor: num(save.floor, 1), best: num(save.best, 0), gold: num(save.gold, 300), items: Array.isArray(save.items) ? save.items.slice(0, 6) : [],
        level: num(save.level, 1), xp: num(save.xp, 0), region: REGION_ORDER.indexOf(save.region) >= 0 ? save.region : 'taoyuan',
        herbs: num(save.herbs, 0), slain: num(save.slain, 0), quest: num(save.quest, 0) },
      panel: 'menu', message: '', messageT: 0, exit: false, requestId: 0, request: null, packets: [], epoch: 0, closeEpoch: 0,
      open: false, channel: 0, others: {}, flying: false, dodgeCd: 0, posT: 0, chapter: 1, floorNow: 0, total: 0,
      wsUrl: String(cfg.wsUrl || ''), token: String(cfg.token || ''), nonce: Math.floor(Math.random() * 1e9) + 1 };
    if (ADV.online) advRequest(kind + '/save', null);
    if (kind === 'world') {
      ADV.panel = null;
      if (ADV.online && ADV.wsUrl) ADV.epoch = 1;
      enterRegion(ADV.p.region, true);
    } else {
      enterArena(0);
    }
  }
  function saveString() { return JSON.stringify(ADV.p); }
  function advRequest(path, body) { ADV.request = { id: ++ADV.requestId, path: path, body: body }; }
  function persist() {
    var hero = advHero();
    if (hero) { ADV.p.gold = Math.floor(hero.gold); ADV.p.items = ownedIds(hero); ADV.p.level = hero.level; ADV.p.xp = Math.floor(hero.xp); }
    if (ADV.online) advRequest(ADV.kind + '/save', { save: saveString() });
  }
  function toast(text) { ADV.message = text; ADV.messageT = 2.5; }
  function advHero() { return S && S.byId[ADV.selfId]; }

  function advWorld(size) {
    S = newMatch('training', 'normal');
    S.mode = advMode(); S.barrier = 0; S.lo = -size / 2; S.hi = size / 2;
    S.fountain = { blue: [0, -size / 2 + 700], red: [1e7, 1e7] };
    var hero = addHero(ADV.heroId, 'blue', 2, true, ADV.name, null);
    hero.x = S.fountain.blue[0]; hero.y = S.fountain.blue[1]; hero.label = ADV.name || undefined;
    hero.xp = ADV.p.xp; checkLevel(hero, true);
    while (hero.level < ADV.p.level) { hero.level++; hero.points++; }
    hero.gold = ADV.p.gold;
    ADV.p.items.forEach(function (id, i) { if (ITEM[id] && i < 6) hero.items[i] = { id: id, count: 1, cd: 0 }; });
    recalc(hero); hero.hp = hero.maxHp; hero.mp = hero.maxMp;
    ADV.selfId = hero.id; ADV.size = size; ADV.flying = false;
    return hero;
  }
  function monster(tag, x, y, hp, ad, label, extra) {
    var m = addUnit({ kind: 'monster', team: 'red', x: x, y: y, home: [x, y], hp: hp, maxHp: hp, ad: ad, range: 180, as: 0.8, armor: 15, mr: 15, ms: 300,
      tag: tag, scale: 110, r: 60, sight: 0, aggroR: 650, leash: 1600, label: label });
    for (var k in extra || {}) m[k] = extra[k];
    return m;
  }

  function enterArena(floor) {
    var chapter = floor ? Math.ceil(floor / 3) : ADV.chapter, arena = ARENAS[(chapter - 1) % 3];
    advWorld(4000);
    ADV.region = 'stage_arena_' + arena; ADV.floorNow = floor; ADV.total = 0;
    if (!floor) { ADV.panel = ADV.panel || 'menu'; return; }
    var n = 2 + Math.min(6, floor), hp = 380 + floor * 140, ad = 18 + floor * 6;
    for (var i = 0; i < n; i++) {
      var a = Math.PI * (0.15 + 0.7 * i / Math.max(1, n - 1));
      monster('monster_' + arena, Math.cos(a) * 1100, 300 + Math.sin(a) * 900, hp, ad, null);
    }
    if (floor % 3 === 0) monster('monster_' + arena, 0, 1300, hp * 4, ad * 2, '擂主', { scale: 190, r: 110 });
    ADV.total = S.units.filter(function (u) { return u.kind === 'monster'; }).length;
    ADV.panel = null;
  }

  function enterRegion(region, first) {
    var R = REGIONS[region];
    advWorld(R.size);
    ADV.region = 'world_' + region; ADV.p.region = region;
    var h = R.size / 2 - 600;
    var npcs = [['npc_elder', 0, -h + 1300, '守村长老'], ['npc_merchant', 900, -h + 900, '行脚商人'], ['npc_guide', -900, -h + 900, '引路仙童']];
    npcs.forEach(function (n) {
      addUnit({ kind: 'npc', team: 'neutral', x: n[1], y: n[2], hp: 1, maxHp: 1, tag: n[0], scale: 110, r: 50, sight: 0, label: n[3], ad: 0, range: 0, as: 0, armor: 0, mr: 0, ms: 0, npc: n[0] });
    });
    for (var i = 0; i < 8; i++) {
      var a = i * 0.785 + 0.3, d = 1800 + (i % 3) * 900;
      addUnit({ kind: 'gather', team: 'neutral', x: Math.cos(a) * d, y: Math.sin(a) * d, hp: 1, maxHp: 1, tag: 'gather_herb', scale: 60, r: 40, sight: 0,
        label: '灵草', ad: 0, range: 0, as: 0, armor: 0, mr: 0, ms: 0 });
    }
    for (var j = 0; j < 10; j++) {
      var b = j * 0.63 + 1.1, e = 2200 + (j % 4) * 700;
      monster(R.monster, Math.cos(b) * e, Math.sin(b) * e + 600, R.hp, R.ad, null, { respawnT: 0 });
    }
    if (!first) toast('抵达' + R.title);
  }

  function advCells() {
    var cells = [{ id: 'title', x: 0, y: 0, w: 680, h: 44, title: ADV.kind === 'world' ? '云游四方' : '问鼎擂台', detail: '', icon: '', tap: false }];
    var hero = advHero(), gold = hero ? Math.floor(hero.gold) : ADV.p.gold, acts = [];
    function cell(id, x, y, w, h, title, detail, icon, act, opts) {
      var c = { id: id, x: x, y: y, w: w, h: h, title: title, detail: detail || '', icon: icon || '', tap: !!act, active: false, disabled: false };
      for (var k in opts || {}) c[k] = opts[k];
      cells.push(c); acts[cells.length - 1] = act;
    }
    var p = ADV.p;
    if (ADV.panel === 'menu' && ADV.kind === 'stage') {
      for (var c = 1; c <= 6; c++) {
        (function (c) {
          var locked = p.best < (c - 1) * 3;
          cell('chapter_' + c, 12 + (c - 1) * 110, 56, 102, 150, CHAPTER_NAMES[c - 1], locked ? '未解锁' : '第' + ((c - 1) * 3 + 1) + '-' + c * 3 + '层', '',
            function () { ADV.chapter = c; p.floor = Math.max((c - 1) * 3 + 1, Math.min(p.floor, c * 3)); }, { active: ADV.chapter === c, disabled: locked });
        })(c);
      }
      cell('start', 12, 220, 210, 80, '开始挑战', '第 ' + p.floor + ' 层', '', function () { enterArena(p.floor); }, { active: true });
      cell('sweep_1', 234, 220, 140, 80, '扫荡', p.best ? '获得 ' + (30 * p.best) + ' 金' : '尚无战绩', '', function () {
        if (!p.best) return;
        var h = advHero(); h.gold += 30 * p.best; toast('扫荡完成，获得 ' + 30 * p.best + ' 金'); persist();
      }, { active: p.best > 0, disabled: !p.best });
      cell(ADV.heroId, 386, 220, 90, 80, HEROES[ADV.heroId].name, 'Lv.' + (hero ? hero.level : p.level), '', function () { toast('出战：' + HEROES[ADV.heroId].name); });
      cell('rewards', 488, 220, 90, 80, '战绩', '最高 ' + p.best + ' 层', '', function () { toast('最高第 ' + p.best + ' 层 · 金 ' + gold); });
      cell('shop', 590, 220, 78, 80, '商店', gold + ' 金', 'shop_pouch', function () { ADV.panel = 'shop'; });
    } else if (ADV.panel === 'menu') {
      cell('map', 12, 56, 160, 120, '舆图', REGIONS[p.region].title, '', function () { ADV.panel = 'map'; });
      cell('quests', 184, 56, 160, 120, '任务', questText(), '', function () { toast(questText()); });
      cell(ADV.heroId, 356, 56, 150, 120, HEROES[ADV.heroId].name, 'Lv.' + (hero ? hero.level : p.level), '', function () { toast('出战：' + HEROES[ADV.heroId].name); });
      cell('team', 518, 56, 150, 120, '同游', ADV.online ? (ADV.channel ? ADV.channel + ' 线 · ' + Object.keys(ADV.others).length + ' 人' : '连接中') : '离线', '', function () {
        toast(ADV.online ? '同线道友 ' + Object.keys(ADV.others).length + ' 人' : '离线模式无法同游');
      });
      cell('save', 12, 200, 200, 70, '保存进度', '', '', function () { persist(); toast('进度已保存'); }, { active: true });
      cell('shop', 224, 200, 200, 70, '商店', gold + ' 金', 'shop_pouch', function () { ADV.panel = 'shop'; });
      cell('back', 436, 200, 232, 70, '继续云游', '', '', function () { ADV.panel = null; });
    } else if (ADV.panel === 'map') {
      REGION_ORDER.forEach(function (r, i) {
        var locked = i > 0 && p.quest < i;
        cell(r, 12 + i * 166, 56, 158, 180, REGIONS[r].title, locked ? '完成前一地任务解锁' : r === p.region ? '当前所在' : '前往', '',
          function () { if (r !== p.region) { persist(); enterRegion(r); } ADV.panel = null; }, { active: r === p.region, disabled: locked });
      });
      cell('back', 12, 250, 656, 50, '返回', '', '', function () { ADV.panel = ADV.kind === 'world' ? 'menu' : 'menu'; });
    } else if (ADV.panel === 'shop') {
      var list = ITEMS.filter(function (x) { return x.category !== 'basic'; }).slice(0, 15);
      list.forEach(function (item, i) {
        var price = hero ? priceFor(hero, item) : item.cost;
        cell('buy', 12 + (i % 5) * 132, 52 + Math.floor(i / 5) * 70, 126, 64, item.name, price + ' 金', item.id, function () {
          var h = advHero();
          if (!h || h.gold < price) { toast('金币不足'); return; }
          if (buy(h, item, true)) { h.undo = []; toast('已购买 ' + item.name); persist(); } else toast('背包已满');
        }, { active: hero && price <= hero.gold, disabled: !hero || price > hero.gold });
      });
      cell('back', 12, 266, 656, 40, '返回（' + gold + ' 金）', '', '', function () { ADV.panel = ADV.floorNow || ADV.kind === 'world' ? (ADV.kind === 'world' ? 'menu' : 'menu') : 'menu'; });
    } else if (ADV.panel === 'clear') {
      cell('nextFloor', 140, 80, 400, 80, '下一层', '第 ' + p.floor + ' 层', '', function () { enterArena(p.floor); }, { active: true });
      cell('save', 140, 176, 190, 60, '保存进度', '', '', function () { persist(); toast('进度已保存'); }, { active: true });
      cell('back', 350, 176, 190, 60, '返回', '', '', function () { enterArena(0); ADV.panel = 'menu'; });
    } else if (ADV.panel === 'fail') {
      cell('retry', 140, 80, 400, 80, '再战', '第 ' + ADV.floorNow + ' 层', '', function () { enterArena(ADV.floorNow); }, { active: true });
      cell('back', 140, 176, 400, 60, '返回', '', '', function () { enterArena(0); ADV.panel = 'menu'; });
    }
    ADV.acts = acts;
    return cells;
  }
  function questText() {
    var p = ADV.p, q = p.quest;
    if (q >= REGION_ORDER.length) return '诸地已平';
    return '采灵草 ' + Math.min(p.herbs, 3) + '/3 · 除妖 ' + Math.min(p.slain, 5) + '/5';
  }

  function advAction(name, x, y, arg) {
    var hero = advHero(), p = ADV.p;
    if (ADV.panel && name === 'cell') {
      var cells = advCells(), act = ADV.acts[arg | 0];
      if (act && cells[arg | 0] && !cells[arg | 0].disabled) act();
      return;
    }
    switch (name) {
      case 'leave': persist(); ADV.exit = true; return;
      case 'back': if (ADV.panel && ADV.panel !== 'menu' && (ADV.kind === 'world' || ADV.floorNow)) ADV.panel = null; else if (ADV.panel !== 'menu') ADV.panel = 'menu'; else { persist(); ADV.exit = true; } return;
      case 'menu': ADV.panel = ADV.panel === 'menu' && (ADV.kind === 'world' || ADV.floorNow) ? null : 'menu'; return;
      case 'map': if (ADV.kind === 'world') ADV.panel = 'map'; else ADV.panel = 'menu'; return;
      case 'shop': ADV.panel = 'shop'; return;
      case 'team': toast(ADV.online ? '同线道友 ' + Object.keys(ADV.others).length + ' 人' : '离线模式无法同游'); return;
      case 'fly':
        if (ADV.kind !== 'world' || !hero || !hero.alive) return;
        ADV.flying = hero.flying = !hero.flying;
        hero.msT = hero.flying ? 1e9 : 0; hero.msV = hero.flying ? 0.8 : 0;
        hero.order = null;
        toast(hero.flying ? '御剑飞行' : '落地');
        return;
      case 'dodge':
        if (!hero || !hero.alive || ADV.dodgeCd > 0) return;
        ADV.dodgeCd = 3;
        var a = hero.order && hero.order.t === 'stick' ? Math.atan2(hero.order.dy, hero.order.dx) : hero.yaw;
        hero.dash = { x: hero.x + Math.cos(a) * 380, y: hero.y + Math.sin(a) * 380, dmg: 0, dt: 'p', s: null, hit: {} };
        return;
      case 'interact':
        if (!hero) return;
        var near = null, nd = 1e9;
        S.units.forEach(function (u) { if ((u.kind === 'npc' || u.kind === 'gather') && u.alive && du(u, hero) < 380 && du(u, hero) < nd) { nd = du(u, hero); near = u; } });
        if (!near) { toast('附近没有可交互的目标'); return; }
        if (near.kind === 'gather') {
          near.alive = false; near.regrow = 30; hero.gold += 25; p.herbs++;
          toast('采得灵草，获得 25 金');
          questCheck();
          return;
        }
        if (near.npc === 'npc_merchant') { ADV.panel = 'shop'; return; }
        if (near.npc === 'npc_guide') { ADV.panel = 'map'; return; }
        toast(p.quest >= REGION_ORDER.length ? '长老：诸地妖氛已清，多谢少侠。' : '长老：采灵草三株、除妖五只，便可前往下一地。（' + questText() + '）');
        return;
    }
    if (hero && !(hero.flying && (name === 'attack' || name === 'cast' || name === 'attack_move'))) applyInput(hero, name, x, y, arg);
  }
  function questCheck() {
    var p = ADV.p;
    if (p.quest < REGION_ORDER.length && p.herbs >= 3 && p.slain >= 5) {
      p.quest++; p.herbs = 0; p.slain = 0;
      var h = advHero(); if (h) h.gold += 300;
      toast(p.quest < REGION_ORDER.length ? '任务完成，获得 300 金，' + REGIONS[REGION_ORDER[p.quest]].title + '已开放' : '任务完成，获得 300 金');
      persist();
    }
  }

  function advFrame(dt) {
    var hero = advHero(), p = ADV.p;
    ADV.clock = (ADV.clock || 0) + dt;
    if (!ADV.panel) {
      var before = S.units.filter(function (u) { return u.kind === 'monster' && u.alive; }).length;
      var left = Math.min(dt, 0.2);
      while (left > 1e-6) { var s = Math.min(0.05, left); step(s); left -= s; }
      var nowAlive = S.units.filter(function (u) { return u.kind === 'monster' && u.alive; }).length;
      if (ADV.kind === 'world') {
        if (nowAlive < before) { p.slain += before - nowAlive; hero.gold += 20 * (before - nowAlive); questCheck(); }
        S.units.forEach(function (u) { if (u.kind === 'gather' && !u.alive && (u.regrow -= dt) <= 0) u.alive = true; });
        ADV.respawnT = (ADV.respawnT || 0) + dt;
        if (ADV.respawnT > 20 && nowAlive < 10) {
          ADV.respawnT = 0;
          var R = REGIONS[p.region], a = rnd() * 6.28, d = 2000 + rnd() * 2000;
          monster(R.monster, Math.cos(a) * d, Math.sin(a) * d, R.hp, R.ad, null);
        }
        if (!hero.alive) { hero.respawn = Math.min(hero.respawn, 5); }
      } else if (ADV.floorNow) {
        if (!hero.alive) { ADV.panel = 'fail'; hero.respawn = 0; }
        else if (nowAlive === 0) {
          p.best = Math.max(p.best, ADV.floorNow); p.floor = ADV.floorNow + 1;
          hero.gold += 80 + ADV.floorNow * 40;
          toast('第 ' + ADV.floorNow + ' 层通关，获得 ' + (80 + ADV.floorNow * 40) + ' 金');
          ADV.chapter = Math.ceil(p.floor / 3);
          persist();
          ADV.panel = 'clear';
        }
      }
    }
    if (ADV.messageT > 0) { ADV.messageT -= dt; if (ADV.messageT <= 0) ADV.message = ''; }
    if (ADV.dodgeCd > 0) ADV.dodgeCd = Math.max(0, ADV.dodgeCd - dt);
    if (hero) { p.gold = Math.floor(hero.gold); p.items = ownedIds(hero); p.level = hero.level; p.xp = Math.floor(hero.xp); }
    // world socket: join, then our position four times a second
    var packets = [];
    if (ADV.open) {
      ADV.posT -= dt;
      if (ADV.posT <= 0 && hero) {
        ADV.posT = 0.25;
        packets.push(JSON.stringify({ t: 'pos', nonce: ADV.nonce, name: ADV.name, hero: ADV.heroId, region: p.region, x: Math.round(hero.x), y: Math.round(hero.y), flying: !!hero.flying }));
      }
      if (ADV.joinPending) { packets.unshift(JSON.stringify({ t: 'join', token: ADV.token, nonce: ADV.nonce, name: ADV.name, hero: ADV.heroId, region: p.region })); ADV.joinPending = false; }
    }
    var units = [];
    S.units.forEach(function (u) { if (u.alive || u.kind === 'hero') units.push(unitRow(u)); });
    var oid = 900000;
    for (var k in ADV.others) {
      var o = ADV.others[k];
      if (ADV.clock - o.at > 5) { delete ADV.others[k]; continue; }
      if (o.region !== p.region) continue;
      units.push([++oid, 'hero', 'blue', o.x, o.y, 1, 1, HEROES[o.hero] ? o.hero : 'pk_jianxian', 0, 0, 1, true, o.flying ? 160 : 0, 0, 0,
        'hero_' + (HEROES[o.hero] ? o.hero : 'pk_jianxian'), 120, 0, 0, true, String(o.name || '道友')]);
    }
    var panel = hero ? heroPanel(hero) : {};
    panel.dodge = r1(ADV.dodgeCd);
    panel.inShopZone = true;
    var adv = {
      region: ADV.region, title: ADV.kind === 'world' ? REGIONS[p.region].title : (ADV.floorNow ? '问鼎擂台 · 第 ' + ADV.floorNow + ' 层' : '问鼎擂台'),
      channel: ADV.channel, objective: ADV.kind === 'world' ? questText() : ADV.floorNow ? '击败妖兽 ' + (ADV.total - S.units.filter(function (u) { return u.kind === 'monster' && u.alive; }).length) + '/' + ADV.total : '选择层数开始挑战',
      map: [0, 0, ADV.size], pins: S.units.filter(function (u) { return (u.kind === 'npc' || u.kind === 'gather') && u.alive; }).map(function (u) { return [r1(u.x), r1(u.y)]; }),
      flying: !!(hero && hero.flying), message: ADV.message, exit: ADV.exit, save: saveString(), request: ADV.request, packets: packets
    };
    if (ADV.panel) adv.cells = advCells();
    return {
      id: ADV.selfId, team: 'blue', time: r1(S.time), status: 'ok', units: units,
      shots: S.shots.map(function (q) { return [r1(q.x), r1(q.y), Math.round((q.a || 0) * 100) / 100, q.size, q.team]; }),
      effects: S.effects.slice(), hero: panel, pings: [], socketEpoch: ADV.epoch, closeSocketEpoch: ADV.closeEpoch, outgoing: [],
      rtt: ADV.rtt || 0, roster: 1, adventure: adv
    };
  }
  function advIncoming(type, payload) {
    if (type === 'open') { ADV.open = true; ADV.joinPending = true; if (!ADV.channel) ADV.channel = 1; }
    else if (type === 'close') { ADV.open = false; ADV.channel = 0; ADV.others = {}; }
    else if (type === 'data') {
      var m = parseJson(decodePayload(payload));
      if (!m) return;
      if (m.t === 'welcome') ADV.channel = num(m.channel, 1);
      else if (m.t === 'pos' && m.nonce !== ADV.nonce) {
        ADV.others[m.nonce] = { x: num(m.x, 0), y: num(m.y, 0), region: m.region, hero: m.hero, name: m.name, flying: !!m.flying, at: ADV.clock || 0 };
      } else if (m.t === 'leave') delete ADV.others[m.nonce];
    }
  }
  function advResponse(id, body) {
    if (!ADV.request || ADV.request.id !== id) return;
    var load = ADV.request.body == null;
    ADV.request = null;
    var r = parseJson(String(body || ''));
    if (!r) { if (body === '') toast('云端同步失败'); return; }
    // the service keeps what was posted to a path and returns it (under data) on a GET of that path
    var saved = r.data && typeof r.data.save === 'string' ? r.data.save : r.save;
    if (load && typeof saved === 'string' && saved) {
      var s = parseJson(saved);
      if (s && num(s.best, 0) >= ADV.p.best) {
        for (var k in ADV.p) if (s[k] !== undefined) ADV.p[k] = s[k];
        var hero = advHero();
        if (hero) {
          hero.gold = num(ADV.p.gold, hero.gold);
          if (ADV.kind === 'world') enterRegion(ADV.p.region, true);
          else enterArena(0);
        }
      }
    }
  }

  // ---------------------------------------------------------------- touch layout and catalog
  function controlLayout(width, height, name, insetL, insetR, insetB) {
    var w = num(width, 844), l = num(insetL, 0), r = w - num(insetR, 0), b = 390 - num(insetB, 0) * 0.5;
    var ax = r - 78, ay = b - 72, out = { stick: [l + 110, b - 100, 62], attack: [ax, ay, 44] };
    var angles = [180, 145, 110, 75];
    for (var i = 0; i < 4; i++) {
      var a = angles[i] * Math.PI / 180, sx = ax + Math.cos(a) * 96, sy = ay - Math.sin(a) * 96;
      out['skill_' + i] = [Math.round(sx), Math.round(sy), 28];
      out['levelup_' + i] = [Math.round(sx - 22), Math.round(sy - 26), 12];
    }
    out.spell_4 = [ax - 178, b - 30, 21];
    out.spell_5 = [ax - 178, b - 82, 21];
    out.cancel = [r - 70, 70, 30];
    if (name === 'battle') {
      out.ward = [ax - 230, b - 30, 19];
      out.recall = [ax - 230, b - 82, 19];
      out.potion = [ax - 230, b - 82, 19];
      for (var k = 6; k <= 9; k++) out['item_' + k] = [ax - 190 + (k - 6) * 40, b - 190, 17];
      out.lasthit = [r - 80, ay - 150, 18];
      out.tower = [r - 80, ay - 195, 18];
    }
    return out;
  }
  var CATALOG = null;
  function catalog() {
    if (!CATALOG) {
      var builds = {};
      HERO_IDS.forEach(function (h) { builds[h] = HEROES[h].build.slice(); });
      CATALOG = JSON.stringify({
        items: ITEMS.map(function (x) {
          var o = { id: x.id, numId: x.numId, name: x.name, cost: x.cost, category: x.category, tags: x.tags, from: x.from, notDirect: false,
            stats: x.stats, desc: x.desc, sellable: true, sellPrice: sellPrice(x), passives: x.passives || [] };
          if (x.activeMeta) o.activeMeta = x.activeMeta;
          if (x.stack) o.limitLabel = '最多 ' + x.stack + ' 个';
          return o;
        }),
        builds: builds
      });
    }
    return CATALOG;
  }

  // ---------------------------------------------------------------- API
  function start(config) {
    var cfg = typeof config === 'string' ? JSON.parse(config) : (config || {});
    CFG = cfg; S = null; NET = null; ADV = null; LOCAL = null;
    seed = (Math.random() * 4294967296) | 0;
    if (cfg.adventure) { startAdventure(cfg); return; }
    if (cfg.spectate || cfg.wsUrl || cfg.matchId) { startNet(cfg, !!cfg.spectate); return; }
    var seats = setupMatch(cfg.modeId, cfg.aiTier, [{ heroId: HEROES[cfg.hero] ? cfg.hero : 'pk_jianxian', name: String(cfg.name || '玩家'), team: 'blue', key: 'me' }]);
    LOCAL = { selfId: seats.me };
  }
  function frame(dt) {
    dt = clamp(num(dt, 0), 0, 0.25);
    if (ADV) return JSON.stringify(advFrame(dt));
    if (NET) return JSON.stringify(netFrame(dt));
    if (!S) throw new Error('Battle.start was not called');
    var left = dt;
    while (left > 1e-6) { var s = Math.min(0.05, left); step(s); left -= s; }
    var f = matchFrame(LOCAL.selfId, 'blue');
    f.socketEpoch = 0; f.closeSocketEpoch = 0; f.outgoing = []; f.rtt = 0; f.connection = ''; f.needTokenRefresh = false;
    return JSON.stringify(f);
  }
  function action(name, x, y, arg) {
    name = String(name);
    if (ADV) { advAction(name, x, y, arg); return; }
    if (NET) {
      if (NET.role === 'host') applyInput(S.byId[NET.selfId], name, x, y, arg);
      else if (NET.role === 'peer' && NET.selfId > 0) send({ t: 'in', n: NET.nonce, a: [name, num(x, 0), num(y, 0), num(arg, 0)] });
      return;
    }
    if (S && LOCAL) applyInput(S.byId[LOCAL.selfId], name, x, y, arg);
  }
  function incoming(type, payload) {
    type = String(type);
    if (ADV) advIncoming(type, String(payload || ''));
    else if (NET) netIncoming(type, String(payload || ''));
  }
  function adventureResponse(id, payload) { if (ADV) advResponse(num(id, -1), payload == null ? '' : String(payload)); }
  function updateAccess(token) {
    token = String(token || '');
    // kept for the next join (a reconnect); the open socket was authenticated by its join packet
    if (NET) { NET.token = token; NET.needRefresh = false; }
    if (ADV) ADV.token = token;
  }

  return {
    start: start, incoming: incoming, frame: frame, action: action, controlLayout: function (w, h, n, il, ir, ib) { return JSON.stringify(controlLayout(w, h, String(n), il, ir, ib)); },
    catalog: catalog, adventureResponse: adventureResponse, updateAccess: updateAccess
  };
})();
