/*
 * Supplies fixed lookup data and has no methods: 222 int positions and 34 int arrays of ids, all
 * set once when the class initializes. Nothing here indexes an array with a position, so the class
 * fixes no pairing between a constant and an array. A position can be used with an array only when
 * it is smaller than that array's length. Positions run from 0 to 126 and lengths from 0 to 127,
 * so low positions fit many arrays and the highest fit just one. Several ids are stored in more
 * than one array, usually at different positions.
 */
package app.resources;

/**
 * Holds two kinds of constants: plain int positions (attrIndexN) and int arrays of ids
 * (attrIdArrayN). The class is final and declares only static members, so it is never subclassed
 * and its values are read by name. The positions count from zero. Several values recur, such as 0,
 * 1, 2 and 28, so one position number can be shared by many names.
 */
public final class ResourceIds {
  /**
   * These are compile-time constants, so Java copies their values into every class that reads
   * them. Changing one without recompiling those readers leaves the old number in use there. None
   * is negative, and the largest is 126.
   */
  public static final int attrIndex1 = 7;
  /**
   * Position 0 is in range for 32 of the 34 arrays, all but the empty attrIdArray4 and
   * attrIdArray8. Every other constant set to 0 has this same range.
   */
  public static final int attrIndex2 = 0;
  public static final int attrIndex3 = 2;
  public static final int attrIndex4 = 10;
  public static final int attrIndex5 = 0;
  public static final int attrIndex6 = 6;
  public static final int attrIndex7 = 10;
  /**
   * 28 is the last position of attrIdArray1, which has 29 entries. Apart from that array it fits
   * only attrIdArray13 and attrIdArray31, because every other array has 23 entries or fewer.
   */
  public static final int attrIndex8 = 28;
  public static final int attrIndex9 = 3;
  public static final int attrIndex10 = 18;
  /**
   * Position 117 is only in range for attrIdArray13, which has 127 entries (positions 0 to 126).
   * The next longest array, attrIdArray31, has 30 entries, so it stops at position 29.
   */
  public static final int attrIndex11 = 117;
  public static final int attrIndex12 = 2;
  public static final int attrIndex13 = 5;
  /**
   * Position 1 needs at least two entries. That rules out the four single-entry arrays
   * (attrIdArray2, attrIdArray3, attrIdArray14, attrIdArray25) and the two empty ones, leaving 28
   * arrays.
   */
  public static final int attrIndex14 = 1;
  public static final int attrIndex15 = 11;
  public static final int attrIndex16 = 2;
  /**
   * 22 is the last position of attrIdArray22, whose 23 entries run from 0 to 22. It is already
   * past the end of attrIdArray12, whose 22 entries stop at 21. It also fits attrIdArray1,
   * attrIdArray13 and attrIdArray31.
   */
  public static final int attrIndex17 = 22;
  public static final int attrIndex18 = 3;
  public static final int attrIndex19 = 19;
  public static final int attrIndex20 = 13;
  public static final int attrIndex21 = 3;
  public static final int attrIndex22 = 16;
  /**
   * Values from 24 to 27 fit only attrIdArray1, attrIdArray13 and attrIdArray31, the three arrays
   * with more than 23 entries.
   */
  public static final int attrIndex23 = 25;
  public static final int attrIndex24 = 12;
  public static final int attrIndex25 = 5;
  public static final int attrIndex26 = 24;
  public static final int attrIndex27 = 1;
  public static final int attrIndex28 = 10;
  public static final int attrIndex29 = 2;
  public static final int attrIndex30 = 2;
  public static final int attrIndex31 = 12;
  public static final int attrIndex32 = 16;
  public static final int attrIndex33 = 8;
  public static final int attrIndex34 = 1;
  /**
   * Together with the constants valued 117 to 126, this covers the last eleven positions of
   * attrIdArray13, 116 through 126, and each of those numbers is used exactly once in the class.
   * Position 116 there holds 2130969170, and positions 117 to 126 hold 2130969184 to 2130969193.
   */
  public static final int attrIndex35 = 116;
  public static final int attrIndex36 = 12;
  public static final int attrIndex37 = 5;
  public static final int attrIndex38 = 7;
  public static final int attrIndex39 = 4;
  public static final int attrIndex40 = 13;
  public static final int attrIndex41 = 9;
  public static final int attrIndex42 = 1;
  public static final int attrIndex43 = 0;
  public static final int attrIndex44 = 13;
  public static final int attrIndex45 = 25;
  public static final int attrIndex46 = 1;
  public static final int attrIndex47 = 0;
  public static final int attrIndex48 = 13;
  public static final int attrIndex49 = 9;
  public static final int attrIndex50 = 0;
  public static final int attrIndex51 = 19;
  public static final int attrIndex52 = 3;
  public static final int attrIndex53 = 0;
  public static final int attrIndex54 = 5;
  public static final int attrIndex55 = 2;
  public static final int attrIndex56 = 2;
  public static final int attrIndex57 = 4;
  public static final int attrIndex58 = 2;
  public static final int attrIndex59 = 5;
  public static final int attrIndex60 = 4;
  public static final int attrIndex61 = 2;
  public static final int attrIndex62 = 11;
  public static final int attrIndex63 = 2;
  public static final int attrIndex64 = 0;
  public static final int attrIndex65 = 8;
  public static final int attrIndex66 = 6;
  public static final int attrIndex67 = 4;
  public static final int attrIndex68 = 0;
  public static final int attrIndex69 = 0;
  public static final int attrIndex70 = 13;
  public static final int attrIndex71 = 9;
  public static final int attrIndex72 = 3;
  /**
   * 21 is the last position of attrIdArray12, where it reads 2130969118. In attrIdArray22 the same
   * position reads 2130969035, so one number names different ids depending on which array it is
   * applied to.
   */
  public static final int attrIndex73 = 21;
  public static final int attrIndex74 = 0;
  public static final int attrIndex75 = 4;
  public static final int attrIndex76 = 11;
  public static final int attrIndex77 = 12;
  public static final int attrIndex78 = 0;
  public static final int attrIndex79 = 5;
  public static final int attrIndex80 = 2;
  public static final int attrIndex81 = 0;
  /**
   * In attrIdArray1, position 26 reads 2130969090. attrIdArray5 holds that same id at position 4,
   * so a lookup that moves from one array to the other must change its position as well.
   */
  public static final int attrIndex82 = 26;
  public static final int attrIndex83 = 14;
  public static final int attrIndex84 = 28;
  public static final int attrIndex85 = 2;
  public static final int attrIndex86 = 0;
  public static final int attrIndex87 = 3;
  public static final int attrIndex88 = 4;
  public static final int attrIndex89 = 1;
  public static final int attrIndex90 = 5;
  public static final int attrIndex91 = 4;
  public static final int attrIndex92 = 1;
  public static final int attrIndex93 = 13;
  public static final int attrIndex94 = 3;
  public static final int attrIndex95 = 3;
  public static final int attrIndex96 = 123;
  public static final int attrIndex97 = 118;
  public static final int attrIndex98 = 9;
  public static final int attrIndex99 = 3;
  public static final int attrIndex100 = 1;
  public static final int attrIndex101 = 0;
  public static final int attrIndex102 = 0;
  public static final int attrIndex103 = 5;
  public static final int attrIndex104 = 0;
  public static final int attrIndex105 = 15;
  public static final int attrIndex106 = 1;
  public static final int attrIndex107 = 11;
  public static final int attrIndex108 = 8;
  public static final int attrIndex109 = 18;
  public static final int attrIndex110 = 2;
  public static final int attrIndex111 = 7;
  public static final int attrIndex112 = 29;
  /**
   * 27 is the second to last position of attrIdArray1, which holds 2130969139 there. attrIdArray31
   * keeps the same id at position 21.
   */
  public static final int attrIndex113 = 27;
  public static final int attrIndex114 = 14;
  public static final int attrIndex115 = 125;
  public static final int attrIndex116 = 10;
  public static final int attrIndex117 = 20;
  public static final int attrIndex118 = 3;
  public static final int attrIndex119 = 15;
  public static final int attrIndex120 = 17;
  public static final int attrIndex121 = 1;
  public static final int attrIndex122 = 1;
  public static final int attrIndex123 = 4;
  public static final int attrIndex124 = 1;
  public static final int attrIndex125 = 6;
  public static final int attrIndex126 = 0;
  public static final int attrIndex127 = 1;
  /**
   * 126 is the highest position in the class and the last entry of attrIdArray13, which is
   * 2130969193. Removing any id from that array would leave this value one past the end, and then
   * reading it would throw ArrayIndexOutOfBoundsException.
   */
  public static final int attrIndex128 = 126;
  public static final int attrIndex129 = 1;
  public static final int attrIndex130 = 3;
  public static final int attrIndex131 = 0;
  public static final int attrIndex132 = 6;
  public static final int attrIndex133 = 12;
  public static final int attrIndex134 = 2;
  public static final int attrIndex135 = 12;
  public static final int attrIndex136 = 122;
  public static final int attrIndex137 = 5;
  public static final int attrIndex138 = 19;
  public static final int attrIndex139 = 6;
  public static final int attrIndex140 = 1;
  public static final int attrIndex141 = 10;
  public static final int attrIndex142 = 8;
  public static final int attrIndex143 = 22;
  public static final int attrIndex144 = 3;
  public static final int attrIndex145 = 8;
  public static final int attrIndex146 = 1;
  public static final int attrIndex147 = 22;
  public static final int attrIndex148 = 27;
  public static final int attrIndex149 = 11;
  public static final int attrIndex150 = 2;
  /**
   * Position 86 is past the end of every array except attrIdArray13.
   */
  public static final int attrIndex151 = 86;
  public static final int attrIndex152 = 10;
  public static final int attrIndex153 = 7;
  public static final int attrIndex154 = 3;
  public static final int attrIndex155 = 2;
  public static final int attrIndex156 = 14;
  public static final int attrIndex157 = 15;
  public static final int attrIndex158 = 7;
  /**
   * 23 is exactly one past the end of attrIdArray22, so this value is in range only for
   * attrIdArray1, attrIdArray13 and attrIdArray31.
   */
  public static final int attrIndex159 = 23;
  public static final int attrIndex160 = 8;
  public static final int attrIndex161 = 1;
  public static final int attrIndex162 = 16;
  public static final int attrIndex163 = 4;
  public static final int attrIndex164 = 0;
  public static final int attrIndex165 = 10;
  public static final int attrIndex166 = 1;
  public static final int attrIndex167 = 2;
  public static final int attrIndex168 = 15;
  public static final int attrIndex169 = 119;
  public static final int attrIndex170 = 3;
  public static final int attrIndex171 = 6;
  public static final int attrIndex172 = 3;
  public static final int attrIndex173 = 4;
  public static final int attrIndex174 = 2;
  public static final int attrIndex175 = 15;
  public static final int attrIndex176 = 4;
  public static final int attrIndex177 = 7;
  public static final int attrIndex178 = 3;
  public static final int attrIndex179 = 0;
  public static final int attrIndex180 = 14;
  public static final int attrIndex181 = 5;
  public static final int attrIndex182 = 26;
  public static final int attrIndex183 = 6;
  public static final int attrIndex184 = 0;
  public static final int attrIndex185 = 1;
  public static final int attrIndex186 = 1;
  public static final int attrIndex187 = 14;
  public static final int attrIndex188 = 5;
  public static final int attrIndex189 = 124;
  public static final int attrIndex190 = 0;
  public static final int attrIndex191 = 1;
  public static final int attrIndex192 = 9;
  public static final int attrIndex193 = 8;
  public static final int attrIndex194 = 0;
  public static final int attrIndex195 = 2;
  public static final int attrIndex196 = 21;
  public static final int attrIndex197 = 12;
  public static final int attrIndex198 = 2;
  public static final int attrIndex199 = 6;
  public static final int attrIndex200 = 5;
  public static final int attrIndex201 = 3;
  public static final int attrIndex202 = 17;
  public static final int attrIndex203 = 13;
  public static final int attrIndex204 = 7;
  public static final int attrIndex205 = 20;
  public static final int attrIndex206 = 14;
  public static final int attrIndex207 = 15;
  public static final int attrIndex208 = 120;
  public static final int attrIndex209 = 0;
  public static final int attrIndex210 = 121;
  public static final int attrIndex211 = 0;
  public static final int attrIndex212 = 20;
  public static final int attrIndex213 = 11;
  public static final int attrIndex214 = 18;
  public static final int attrIndex215 = 7;
  public static final int attrIndex216 = 9;
  public static final int attrIndex217 = 0;
  public static final int attrIndex218 = 4;
  public static final int attrIndex219 = 7;
  public static final int attrIndex220 = 17;
  public static final int attrIndex221 = 4;
  public static final int attrIndex222 = 1;
  /**
   * Every array is in strictly ascending order with no repeats inside it. Smaller values always
   * come before larger ones, for example 16842804 before 2130968631 in attrIdArray12. A position
   * only means something together with its array. Inserting or removing an id shifts every later
   * position, so any attrIndex constant pointing past that spot must move by the same amount.
   */
  public static final int[] attrIdArray1 = { 2130968637, 2130968638, 2130968639, 2130968721, 2130968722, 2130968723, 2130968724, 2130968725, 2130968726, 2130968744, 2130968757, 2130968758, 2130968782, 2130968821, 2130968822, 2130968823, 2130968824, 2130968825, 2130968836, 2130968839, 2130968928, 2130968967, 2130968998, 2130969002, 2130969003, 2130969087, 2130969090, 2130969139, 2130969148 };
  /**
   * A single-entry array, so position 0 is its only valid index. The same id is also the first
   * entry of attrIdArray19.
   */
  public static final int[] attrIdArray2 = { 16842931 };
  /**
   * Array fields are not compile-time constants, so readers load them from this class at run time
   * and need no recompiling when an entry changes. The final modifier fixes only the reference, so
   * a write into any element is seen by every reader. This array's one id, 16843071, appears in no
   * other array, and only position 0 reads it.
   */
  public static final int[] attrIdArray3 = { 16843071 };
  /**
   * Empty, so any position read from it throws ArrayIndexOutOfBoundsException. Only its length, 0,
   * can be used.
   */
  public static final int[] attrIdArray4 = {};
  /**
   * Its ids at positions 0, 1, 3, 4 and 5 are also in attrIdArray1, at positions 0, 1, 13, 26 and
   * 28. Only 2130968697, at position 2, is not there.
   */
  public static final int[] attrIdArray5 = { 2130968637, 2130968638, 2130968697, 2130968821, 2130969090, 2130969148 };
  public static final int[] attrIdArray6 = { 2130968784, 2130968837 };
  /**
   * Eight entries, positions 0 to 7. Its first id, 16842994, sits at position 1 of attrIdArray34.
   */
  public static final int[] attrIdArray7 = { 16842994, 2130968659, 2130968660, 2130968917, 2130968918, 2130968964, 2130969039, 2130969054 };
  /**
   * Also empty, with the same rule as attrIdArray4. The two are separate objects even though both
   * hold nothing.
   */
  public static final int[] attrIdArray8 = {};
  public static final int[] attrIdArray9 = { 16843033, 2130969081, 2130969137, 2130969138 };
  /**
   * 16843074 is at position 0 here and at position 2 in attrIdArray29.
   */
  public static final int[] attrIdArray10 = { 16843074, 2130969134, 2130969135, 2130969136 };
  /**
   * Starts with the same id, 16842804, as attrIdArray12, so position 0 reads the same value from
   * both. From position 1 on the two arrays hold different ids.
   */
  public static final int[] attrIdArray11 = { 16842804, 16843117, 16843118, 16843119, 16843120, 16843666, 16843667 };
  public static final int[] attrIdArray12 = { 16842804, 2130968631, 2130968632, 2130968633, 2130968634, 2130968635, 2130968766, 2130968767, 2130968768, 2130968769, 2130968771, 2130968772, 2130968773, 2130968774, 2130968783, 2130968785, 2130968806, 2130968815, 2130968843, 2130968912, 2130969101, 2130969118 };
  /**
   * The longest array, at 127 entries, and the only one that fits positions above 29. A value
   * added between existing ids must keep the ascending order, which moves every later position up
   * by one. For example, the entry at 126 would become 127.
   */
  public static final int[] attrIdArray13 = { 16842839, 16842926, 2130968578, 2130968579, 2130968580, 2130968581, 2130968582, 2130968583, 2130968584, 2130968585, 2130968586, 2130968587, 2130968588, 2130968589, 2130968590, 2130968592, 2130968593, 2130968594, 2130968595, 2130968596, 2130968597, 2130968598, 2130968599, 2130968600, 2130968601, 2130968602, 2130968603, 2130968604, 2130968605, 2130968606, 2130968607, 2130968608, 2130968609, 2130968610, 2130968613, 2130968614, 2130968615, 2130968616, 2130968617, 2130968630, 2130968650, 2130968652, 2130968653, 2130968654, 2130968655, 2130968656, 2130968661, 2130968662, 2130968686, 2130968687, 2130968701, 2130968702, 2130968703, 2130968704, 2130968705, 2130968706, 2130968707, 2130968708, 2130968709, 2130968710, 2130968733, 2130968754, 2130968755, 2130968756, 2130968759, 2130968761, 2130968776, 2130968777, 2130968779, 2130968780, 2130968781, 2130968823, 2130968831, 2130968913, 2130968914, 2130968915, 2130968916, 2130968919, 2130968920, 2130968921, 2130968922, 2130968923, 2130968924, 2130968925, 2130968926, 2130968927, 2130968984, 2130968985, 2130968986, 2130968997, 2130968999, 2130969010, 2130969011, 2130969012, 2130969013, 2130969029, 2130969030, 2130969031, 2130969032, 2130969073, 2130969074, 2130969094, 2130969102, 2130969103, 2130969104, 2130969105, 2130969106, 2130969107, 2130969108, 2130969109, 2130969115, 2130969116, 2130969149, 2130969150, 2130969151, 2130969152, 2130969170, 2130969184, 2130969185, 2130969186, 2130969187, 2130969188, 2130969189, 2130969190, 2130969191, 2130969192, 2130969193 };
  /**
   * Like attrIdArray2, attrIdArray3 and attrIdArray25, this holds a single entry, so position 0 is
   * the only one that fits.
   */
  public static final int[] attrIdArray14 = { 2130968618 };
  public static final int[] attrIdArray15 = { 16843016, 2130968683, 2130968684, 2130968685 };
  public static final int[] attrIdArray16 = { 16843015, 2130968657, 2130968663, 2130968664 };
  /**
   * Eight entries, positions 0 to 7, each 2130968626 or larger, so no id here comes from the range
   * below 16844166 that several other arrays start with.
   */
  public static final int[] attrIdArray17 = { 2130968626, 2130968627, 2130968642, 2130968700, 2130968770, 2130968818, 2130969072, 2130969130 };
  /**
   * Nine entries, positions 0 to 8. Position 0 holds 16842927, which is also position 0 of
   * attrIdArray31. Position 5 holds 2130968758, which attrIdArray1 keeps at position 11.
   */
  public static final int[] attrIdArray18 = { 16842927, 16842948, 16843046, 16843047, 16843048, 2130968758, 2130968760, 2130968936, 2130969036 };
  public static final int[] attrIdArray19 = { 16842931, 16842996, 16842997, 16843137 };
  public static final int[] attrIdArray20 = { 16843436, 16843437 };
  /**
   * 16842960, at position 1 here, sits at position 2 in attrIdArray22 and at position 0 in
   * attrIdArray34.
   */
  public static final int[] attrIdArray21 = { 16842766, 16842960, 16843156, 16843230, 16843231, 16843232 };
  /**
   * Shares its leading values with attrIdArray21 (16842766, 16842960, 16843156, 16843230,
   * 16843231), but at different positions. 16842766 is at position 1 here and at position 0 in
   * attrIdArray21.
   */
  public static final int[] attrIdArray22 = { 16842754, 16842766, 16842960, 16843014, 16843156, 16843230, 16843231, 16843233, 16843234, 16843235, 16843236, 16843237, 16843375, 2130968591, 2130968611, 2130968612, 2130968620, 2130968720, 2130968826, 2130968827, 2130968970, 2130969035, 2130969153 };
  /**
   * Nine entries, positions 0 to 8. Its first id, 16842926, is at position 1 in attrIdArray13.
   */
  public static final int[] attrIdArray23 = { 16842926, 16843052, 16843053, 16843054, 16843055, 16843056, 16843057, 2130969001, 2130969085 };
  /**
   * 16843126 is at position 0 here and at position 1 in attrIdArray28.
   */
  public static final int[] attrIdArray24 = { 16843126, 16843465, 2130968978 };
  public static final int[] attrIdArray25 = { 2130969083 };
  public static final int[] attrIdArray26 = { 2130968980, 2130968983 };
  /**
   * 17 entries, positions 0 to 16. 16842970 at position 0 here is at position 1 in attrIdArray32.
   */
  public static final int[] attrIdArray27 = { 16842970, 16843039, 16843296, 16843364, 2130968696, 2130968711, 2130968749, 2130968819, 2130968828, 2130968844, 2130969007, 2130969008, 2130969027, 2130969028, 2130969086, 2130969091, 2130969176 };
  /**
   * 2130968998 at position 4 also sits at position 22 of attrIdArray1 and at position 17 of
   * attrIdArray31: one id at three different positions.
   */
  public static final int[] attrIdArray28 = { 16842930, 16843126, 16843131, 16843362, 2130968998 };
  /**
   * 14 entries, positions 0 to 13, so 13 is the highest position that fits. Its first three ids
   * are all below 16843075, and the rest are 2130969038 or larger.
   */
  public static final int[] attrIdArray29 = { 16843044, 16843045, 16843074, 2130969038, 2130969075, 2130969092, 2130969093, 2130969095, 2130969131, 2130969132, 2130969133, 2130969157, 2130969158, 2130969159 };
  /**
   * The last four ids here also appear in attrIdArray12, where they sit at positions 16, 17, 20
   * and 21 rather than 12 to 15.
   */
  public static final int[] attrIdArray30 = { 16842901, 16842902, 16842903, 16842904, 16842906, 16842907, 16843105, 16843106, 16843107, 16843108, 16843692, 16844165, 2130968806, 2130968815, 2130969101, 2130969118 };
  /**
   * 30 entries, positions 0 to 29. This is the only array besides attrIdArray13 that fits
   * attrIndex112, which is 29.
   */
  public static final int[] attrIdArray31 = { 16842927, 16843072, 2130968658, 2130968698, 2130968699, 2130968721, 2130968722, 2130968723, 2130968724, 2130968725, 2130968726, 2130968928, 2130968929, 2130968932, 2130968937, 2130968965, 2130968966, 2130968998, 2130969087, 2130969088, 2130969089, 2130969139, 2130969140, 2130969141, 2130969142, 2130969143, 2130969144, 2130969145, 2130969146, 2130969147 };
  public static final int[] attrIdArray32 = { 16842752, 16842970, 2130968981, 2130968982, 2130969129 };
  public static final int[] attrIdArray33 = { 16842964, 2130968640, 2130968641 };
  /**
   * Three entries, positions 0 to 2. 16842960 at position 0 is at position 1 of attrIdArray21, and
   * 16842994 at position 1 is at position 0 of attrIdArray7.
   */
  public static final int[] attrIdArray34 = { 16842960, 16842994, 16842995 };
}
