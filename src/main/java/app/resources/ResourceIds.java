/*
 * Provides a fixed table of int data in one final class that runs no code beyond its field
 * initialisers. It holds named int positions, written in hexadecimal, and int arrays of ids
 * numbered STYLEABLE_1 to STYLEABLE_140. Each position constant, checked one by one, equals the i
 * in its name and lies inside the bounds of the array named by its n, so a caller reads an id as
 * STYLEABLE_n[STYLEABLE_n_INDEX_i]. The two groups share no state beyond that pairing and need no
 * call order. The one rule binding them is that any reordering of an array must be matched by
 * renumbering its position constants.
 */
package app.resources;

/**
 * Declared final with only static members, so nothing can subclass it and no instance carries data
 * of its own. Since no constructor is written, Java supplies a public no-argument one. The int
 * constants are compile-time constants, so javac copies their values into every class that reads
 * them. After changing one, each such class must be recompiled or it keeps using the old number.
 * The arrays are not inlined this way; they are read through this class at run time.
 */
public final class ResourceIds {
    // Attribute positions: STYLEABLE_n_INDEX_i is position i within the STYLEABLE_n array below.
    public static final int STYLEABLE_29_INDEX_8 = 0x8;
    /**
     * 0x6 is 6, so this picks the seventh element of STYLEABLE_34. Counting from position 0
     * (2130968823, 2130968824, 2130968825, 2130968911, 2130969067, 2130969068), position 6 lands
     * on 2130969069.
     */
    public static final int STYLEABLE_34_INDEX_6 = 0x6;
    /**
     * Hex 0xf is 15, and counting STYLEABLE_74 from 0 gives 2130969180 at that position, just
     * after 2130969179 at 14. Positions 17 and 18 of the same array have no named constant in this
     * class, so code that reads them must write its own index.
     */
    public static final int STYLEABLE_74_INDEX_15 = 0xf;
    /**
     * 0x10 is 16. In STYLEABLE_101, positions 0 to 3 hold the four smaller ids and position 4
     * onward the larger ones. Tracing forward, position 16 holds 2130969220.
     */
    public static final int STYLEABLE_101_INDEX_16 = 0x10;
    /**
     * Position 5 of STYLEABLE_118 is 2130968656, and position 4 next to it is 2130968655. An
     * off-by-one slip here therefore returns a neighbouring id rather than throwing, so such an
     * error shows up only in behaviour, not as an exception.
     */
    public static final int STYLEABLE_118_INDEX_5 = 0x5;
    /**
     * 0x15 is 21, not 15. STYLEABLE_130[21] is 2130968929, while STYLEABLE_130[15] would give
     * 2130968697. Reading these hex literals as decimal is the quickest way to fetch the wrong id
     * from this table.
     */
    public static final int STYLEABLE_130_INDEX_21 = 0x15;
    public static final int STYLEABLE_29_INDEX_9 = 0x9;
    public static final int STYLEABLE_34_INDEX_7 = 0x7;
    /**
     * STYLEABLE_50 has exactly one element, 2130968667, so 0 is its only valid position. Any other
     * index throws ArrayIndexOutOfBoundsException. The same id also sits at position 0 of
     * STYLEABLE_48.
     */
    public static final int STYLEABLE_50_INDEX_0 = 0x0;
    public static final int STYLEABLE_74_INDEX_16 = 0x10;
    public static final int STYLEABLE_101_INDEX_17 = 0x11;
    public static final int STYLEABLE_118_INDEX_6 = 0x6;
    public static final int STYLEABLE_130_INDEX_22 = 0x16;
    public static final int STYLEABLE_29_INDEX_10 = 0xa;
    public static final int STYLEABLE_34_INDEX_8 = 0x8;
    /**
     * 0x13 is 19, giving STYLEABLE_74[19] = 2130969660. The next named position for this array, 20
     * (0x14), gives 2130969661.
     */
    public static final int STYLEABLE_74_INDEX_19 = 0x13;
    /**
     * STYLEABLE_82 holds two ids: 2130968716 at 0 and 2130969861 at 1. Both occur in other arrays
     * as well; 2130969861 is the only element of STYLEABLE_125, and 2130968716 is STYLEABLE_37[3]
     * and STYLEABLE_79[5]. An id alone therefore does not show which array or position it was read
     * from.
     */
    public static final int STYLEABLE_82_INDEX_0 = 0x0;
    public static final int STYLEABLE_101_INDEX_18 = 0x12;
    public static final int STYLEABLE_118_INDEX_7 = 0x7;
    public static final int STYLEABLE_130_INDEX_23 = 0x17;
    public static final int STYLEABLE_29_INDEX_11 = 0xb;
    public static final int STYLEABLE_34_INDEX_9 = 0x9;
    public static final int STYLEABLE_74_INDEX_20 = 0x14;
    public static final int STYLEABLE_82_INDEX_1 = 0x1;
    public static final int STYLEABLE_101_INDEX_19 = 0x13;
    public static final int STYLEABLE_118_INDEX_8 = 0x8;
    public static final int STYLEABLE_130_INDEX_24 = 0x18;
    public static final int STYLEABLE_29_INDEX_12 = 0xc;
    public static final int STYLEABLE_34_INDEX_10 = 0xa;
    public static final int STYLEABLE_74_INDEX_21 = 0x15;
    public static final int STYLEABLE_101_INDEX_20 = 0x14;
    public static final int STYLEABLE_118_INDEX_9 = 0x9;
    public static final int STYLEABLE_130_INDEX_25 = 0x19;
    public static final int STYLEABLE_29_INDEX_13 = 0xd;
    public static final int STYLEABLE_34_INDEX_11 = 0xb;
    /**
     * STYLEABLE_83 is {2130969594, 2130969602}. That same pair appears side by side in many larger
     * arrays, at different places: positions 28 and 29 of STYLEABLE_101, and 8 and 9 of
     * STYLEABLE_118. A position constant must therefore always come from the array actually being
     * indexed.
     */
    public static final int STYLEABLE_83_INDEX_0 = 0x0;
    public static final int STYLEABLE_101_INDEX_21 = 0x15;
    public static final int STYLEABLE_130_INDEX_26 = 0x1a;
    /**
     * Position 1 of STYLEABLE_21 is 2130969160. The named positions for this array start at 1, so
     * its first element, 16843065, is reached only through a literal index 0.
     */
    public static final int STYLEABLE_21_INDEX_1 = 0x1;
    public static final int STYLEABLE_29_INDEX_14 = 0xe;
    public static final int STYLEABLE_34_INDEX_12 = 0xc;
    /**
     * STYLEABLE_54 has three elements, 16843017, 16843264 and 2130969144. Its constants cover
     * positions 0 to 2, so every element has a name.
     */
    public static final int STYLEABLE_54_INDEX_0 = 0x0;
    /**
     * STYLEABLE_75 also has three elements with named positions 0 to 2. Its first id, 2130968757,
     * comes before 2130969591 and 2130969624.
     */
    public static final int STYLEABLE_75_INDEX_0 = 0x0;
    public static final int STYLEABLE_83_INDEX_1 = 0x1;
    public static final int STYLEABLE_101_INDEX_22 = 0x16;
    public static final int STYLEABLE_130_INDEX_27 = 0x1b;
    public static final int STYLEABLE_21_INDEX_2 = 0x2;
    /**
     * 0xf is 15; STYLEABLE_29[15] is 2130968773, part of the larger ids that begin at position 7
     * of that array.
     */
    public static final int STYLEABLE_29_INDEX_15 = 0xf;
    public static final int STYLEABLE_34_INDEX_13 = 0xd;
    public static final int STYLEABLE_54_INDEX_1 = 0x1;
    public static final int STYLEABLE_75_INDEX_1 = 0x1;
    public static final int STYLEABLE_101_INDEX_23 = 0x17;
    public static final int STYLEABLE_130_INDEX_28 = 0x1c;
    public static final int STYLEABLE_21_INDEX_3 = 0x3;
    public static final int STYLEABLE_29_INDEX_16 = 0x10;
    public static final int STYLEABLE_34_INDEX_14 = 0xe;
    public static final int STYLEABLE_54_INDEX_2 = 0x2;
    public static final int STYLEABLE_75_INDEX_2 = 0x2;
    public static final int STYLEABLE_101_INDEX_24 = 0x18;
    public static final int STYLEABLE_130_INDEX_29 = 0x1d;
    public static final int STYLEABLE_21_INDEX_4 = 0x4;
    public static final int STYLEABLE_29_INDEX_17 = 0x11;
    public static final int STYLEABLE_34_INDEX_15 = 0xf;
    /**
     * STYLEABLE_85 and STYLEABLE_86 both have three elements and differ only at position 0
     * (16843958 versus 16842804). Positions 1 and 2 hold the same ids, 16844159 and 2130969327.
     * Their INDEX_1 and INDEX_2 constants therefore have equal values and select equal ids.
     */
    public static final int STYLEABLE_85_INDEX_0 = 0x0;
    public static final int STYLEABLE_101_INDEX_25 = 0x19;
    public static final int STYLEABLE_130_INDEX_30 = 0x1e;
    public static final int STYLEABLE_21_INDEX_5 = 0x5;
    public static final int STYLEABLE_29_INDEX_18 = 0x12;
    public static final int STYLEABLE_34_INDEX_16 = 0x10;
    /**
     * The named positions for STYLEABLE_76 are 1 to 4 and 6 to 9. STYLEABLE_76[6] is 2130969560,
     * while positions 0 (16843277) and 5 (2130969498) are reached only by a literal index.
     */
    public static final int STYLEABLE_76_INDEX_1 = 0x1;
    public static final int STYLEABLE_85_INDEX_1 = 0x1;
    public static final int STYLEABLE_101_INDEX_26 = 0x1a;
    public static final int STYLEABLE_130_INDEX_31 = 0x1f;
    public static final int STYLEABLE_21_INDEX_6 = 0x6;
    public static final int STYLEABLE_29_INDEX_19 = 0x13;
    public static final int STYLEABLE_34_INDEX_17 = 0x11;
    public static final int STYLEABLE_76_INDEX_2 = 0x2;
    public static final int STYLEABLE_85_INDEX_2 = 0x2;
    public static final int STYLEABLE_101_INDEX_27 = 0x1b;
    public static final int STYLEABLE_130_INDEX_32 = 0x20;
    public static final int STYLEABLE_21_INDEX_7 = 0x7;
    public static final int STYLEABLE_29_INDEX_20 = 0x14;
    public static final int STYLEABLE_34_INDEX_18 = 0x12;
    public static final int STYLEABLE_76_INDEX_3 = 0x3;
    /**
     * 0x1e is 30. STYLEABLE_101[30] is 2130969663, the first of four consecutive ids (2130969663
     * to 2130969666) at positions 30 to 33. They are followed by 2130969825 at 34, the array's
     * last element.
     */
    public static final int STYLEABLE_101_INDEX_30 = 0x1e;
    public static final int STYLEABLE_130_INDEX_33 = 0x21;
    public static final int STYLEABLE_21_INDEX_8 = 0x8;
    public static final int STYLEABLE_29_INDEX_21 = 0x15;
    public static final int STYLEABLE_34_INDEX_19 = 0x13;
    public static final int STYLEABLE_76_INDEX_4 = 0x4;
    /**
     * STYLEABLE_86[0] is 16842804, which is also the first element of STYLEABLE_17, STYLEABLE_18,
     * STYLEABLE_29, STYLEABLE_131 and STYLEABLE_133. Several INDEX_0 constants share the value 0
     * and, in these arrays, the same id. They still cannot be swapped in general, because their
     * higher positions differ.
     */
    public static final int STYLEABLE_86_INDEX_0 = 0x0;
    public static final int STYLEABLE_101_INDEX_31 = 0x1f;
    public static final int STYLEABLE_130_INDEX_34 = 0x22;
    public static final int STYLEABLE_29_INDEX_22 = 0x16;
    public static final int STYLEABLE_34_INDEX_20 = 0x14;
    public static final int STYLEABLE_76_INDEX_6 = 0x6;
    public static final int STYLEABLE_86_INDEX_1 = 0x1;
    public static final int STYLEABLE_101_INDEX_32 = 0x20;
    public static final int STYLEABLE_130_INDEX_35 = 0x23;
    public static final int STYLEABLE_29_INDEX_23 = 0x17;
    public static final int STYLEABLE_34_INDEX_21 = 0x15;
    public static final int STYLEABLE_76_INDEX_7 = 0x7;
    public static final int STYLEABLE_86_INDEX_2 = 0x2;
    public static final int STYLEABLE_101_INDEX_33 = 0x21;
    /**
     * STYLEABLE_128 has 16 elements: twelve smaller ids at positions 0 to 11 and four larger ones
     * at 12 to 15. Its named positions are 0 to 10, 12 and 14.
     */
    public static final int STYLEABLE_128_INDEX_0 = 0x0;
    public static final int STYLEABLE_130_INDEX_36 = 0x24;
    public static final int STYLEABLE_29_INDEX_24 = 0x18;
    public static final int STYLEABLE_34_INDEX_22 = 0x16;
    public static final int STYLEABLE_76_INDEX_8 = 0x8;
    public static final int STYLEABLE_101_INDEX_34 = 0x22;
    public static final int STYLEABLE_128_INDEX_1 = 0x1;
    public static final int STYLEABLE_130_INDEX_37 = 0x25;
    /**
     * STYLEABLE_24 has 22 elements and named positions 0 to 20. STYLEABLE_24[0] is 16843039, which
     * is also STYLEABLE_29[4] and STYLEABLE_118[0], so the position of a given id depends on the
     * array.
     */
    public static final int STYLEABLE_24_INDEX_0 = 0x0;
    public static final int STYLEABLE_29_INDEX_25 = 0x19;
    public static final int STYLEABLE_34_INDEX_23 = 0x17;
    public static final int STYLEABLE_76_INDEX_9 = 0x9;
    public static final int STYLEABLE_128_INDEX_2 = 0x2;
    public static final int STYLEABLE_130_INDEX_38 = 0x26;
    public static final int STYLEABLE_24_INDEX_1 = 0x1;
    public static final int STYLEABLE_29_INDEX_26 = 0x1a;
    /**
     * Positions 0 to 4 cover all five elements of STYLEABLE_88, from 2130969348 at 0 to 2130969801
     * at 4.
     */
    public static final int STYLEABLE_88_INDEX_0 = 0x0;
    public static final int STYLEABLE_128_INDEX_3 = 0x3;
    public static final int STYLEABLE_130_INDEX_39 = 0x27;
    public static final int STYLEABLE_24_INDEX_2 = 0x2;
    public static final int STYLEABLE_29_INDEX_27 = 0x1b;
    /**
     * STYLEABLE_35 is the two-element array {2130969257, 2130969258}, and INDEX_0 and INDEX_1
     * cover both.
     */
    public static final int STYLEABLE_35_INDEX_0 = 0x0;
    /**
     * STYLEABLE_77 has ten elements and named positions 0 to 9. Its first four, 16843191 to
     * 16843194, are the same ids as STYLEABLE_74[1] to STYLEABLE_74[4], one place further along in
     * that array.
     */
    public static final int STYLEABLE_77_INDEX_0 = 0x0;
    public static final int STYLEABLE_88_INDEX_1 = 0x1;
    public static final int STYLEABLE_128_INDEX_4 = 0x4;
    public static final int STYLEABLE_130_INDEX_40 = 0x28;
    public static final int STYLEABLE_24_INDEX_3 = 0x3;
    public static final int STYLEABLE_29_INDEX_28 = 0x1c;
    public static final int STYLEABLE_35_INDEX_1 = 0x1;
    public static final int STYLEABLE_77_INDEX_1 = 0x1;
    public static final int STYLEABLE_88_INDEX_2 = 0x2;
    public static final int STYLEABLE_128_INDEX_5 = 0x5;
    public static final int STYLEABLE_130_INDEX_41 = 0x29;
    public static final int STYLEABLE_24_INDEX_4 = 0x4;
    public static final int STYLEABLE_29_INDEX_29 = 0x1d;
    public static final int STYLEABLE_77_INDEX_2 = 0x2;
    public static final int STYLEABLE_88_INDEX_3 = 0x3;
    public static final int STYLEABLE_128_INDEX_6 = 0x6;
    public static final int STYLEABLE_130_INDEX_42 = 0x2a;
    public static final int STYLEABLE_24_INDEX_5 = 0x5;
    public static final int STYLEABLE_29_INDEX_30 = 0x1e;
    public static final int STYLEABLE_77_INDEX_3 = 0x3;
    public static final int STYLEABLE_88_INDEX_4 = 0x4;
    public static final int STYLEABLE_128_INDEX_7 = 0x7;
    public static final int STYLEABLE_130_INDEX_43 = 0x2b;
    public static final int STYLEABLE_24_INDEX_6 = 0x6;
    public static final int STYLEABLE_29_INDEX_31 = 0x1f;
    public static final int STYLEABLE_77_INDEX_4 = 0x4;
    /**
     * STYLEABLE_107 holds only 2130969392, which is also STYLEABLE_33[1]. The same id therefore
     * needs position 0 in one array and position 1 in the other.
     */
    public static final int STYLEABLE_107_INDEX_0 = 0x0;
    public static final int STYLEABLE_128_INDEX_8 = 0x8;
    public static final int STYLEABLE_130_INDEX_44 = 0x2c;
    public static final int STYLEABLE_24_INDEX_7 = 0x7;
    public static final int STYLEABLE_29_INDEX_32 = 0x20;
    /**
     * Positions 0 and 1 make up the whole of STYLEABLE_69, which is {2130969191, 2130969195}.
     */
    public static final int STYLEABLE_69_INDEX_0 = 0x0;
    public static final int STYLEABLE_77_INDEX_5 = 0x5;
    public static final int STYLEABLE_128_INDEX_9 = 0x9;
    public static final int STYLEABLE_130_INDEX_45 = 0x2d;
    public static final int STYLEABLE_24_INDEX_8 = 0x8;
    public static final int STYLEABLE_29_INDEX_33 = 0x21;
    public static final int STYLEABLE_69_INDEX_1 = 0x1;
    public static final int STYLEABLE_77_INDEX_6 = 0x6;
    /**
     * 0xa is 10, giving STYLEABLE_128[10] = 16843692. The next named positions jump to 12 (0xc,
     * 2130969132) and then 14 (0xe, 2130969713).
     */
    public static final int STYLEABLE_128_INDEX_10 = 0xa;
    public static final int STYLEABLE_130_INDEX_46 = 0x2e;
    public static final int STYLEABLE_24_INDEX_9 = 0x9;
    public static final int STYLEABLE_29_INDEX_34 = 0x22;
    public static final int STYLEABLE_77_INDEX_7 = 0x7;
    public static final int STYLEABLE_128_INDEX_12 = 0xc;
    public static final int STYLEABLE_130_INDEX_47 = 0x2f;
    public static final int STYLEABLE_24_INDEX_10 = 0xa;
    public static final int STYLEABLE_29_INDEX_35 = 0x23;
    public static final int STYLEABLE_77_INDEX_8 = 0x8;
    public static final int STYLEABLE_128_INDEX_14 = 0xe;
    public static final int STYLEABLE_130_INDEX_48 = 0x30;
    public static final int STYLEABLE_24_INDEX_11 = 0xb;
    public static final int STYLEABLE_29_INDEX_36 = 0x24;
    public static final int STYLEABLE_77_INDEX_9 = 0x9;
    /**
     * STYLEABLE_111 holds a single id, 2130969199, so 0 is its only valid position.
     */
    public static final int STYLEABLE_111_INDEX_0 = 0x0;
    public static final int STYLEABLE_130_INDEX_49 = 0x31;
    public static final int STYLEABLE_24_INDEX_12 = 0xc;
    public static final int STYLEABLE_29_INDEX_37 = 0x25;
    /**
     * STYLEABLE_129, like STYLEABLE_111 and STYLEABLE_112, holds a single id (2130969763 here), so
     * each of these arrays gets only a 0 constant.
     */
    public static final int STYLEABLE_129_INDEX_0 = 0x0;
    public static final int STYLEABLE_130_INDEX_50 = 0x32;
    public static final int STYLEABLE_24_INDEX_13 = 0xd;
    /**
     * 0x27 is 39, so STYLEABLE_29[39] = 2130969613. The named position before it for this array is
     * 37 (0x25). Positions 40 and 41 follow as 2130969758 and 2130969773, and position 38
     * (2130969602) has no named constant.
     */
    public static final int STYLEABLE_29_INDEX_39 = 0x27;
    public static final int STYLEABLE_73_INDEX_0 = 0x0;
    public static final int STYLEABLE_78_INDEX_0 = 0x0;
    public static final int STYLEABLE_112_INDEX_0 = 0x0;
    public static final int STYLEABLE_130_INDEX_51 = 0x33;
    public static final int STYLEABLE_24_INDEX_14 = 0xe;
    public static final int STYLEABLE_29_INDEX_40 = 0x28;
    public static final int STYLEABLE_73_INDEX_1 = 0x1;
    public static final int STYLEABLE_78_INDEX_1 = 0x1;
    /**
     * STYLEABLE_130 is the longest array here that has position constants, with 67 elements at
     * positions 0 to 66. Its constants are spread through this list rather than grouped; this
     * INDEX_0 sits between INDEX_51 and INDEX_52.
     */
    public static final int STYLEABLE_130_INDEX_0 = 0x0;
    public static final int STYLEABLE_130_INDEX_52 = 0x34;
    public static final int STYLEABLE_24_INDEX_15 = 0xf;
    public static final int STYLEABLE_29_INDEX_41 = 0x29;
    public static final int STYLEABLE_73_INDEX_2 = 0x2;
    public static final int STYLEABLE_78_INDEX_2 = 0x2;
    public static final int STYLEABLE_130_INDEX_1 = 0x1;
    public static final int STYLEABLE_130_INDEX_53 = 0x35;
    public static final int STYLEABLE_24_INDEX_16 = 0x10;
    public static final int STYLEABLE_73_INDEX_3 = 0x3;
    public static final int STYLEABLE_78_INDEX_3 = 0x3;
    public static final int STYLEABLE_114_INDEX_0 = 0x0;
    public static final int STYLEABLE_130_INDEX_2 = 0x2;
    public static final int STYLEABLE_130_INDEX_54 = 0x36;
    public static final int STYLEABLE_24_INDEX_17 = 0x11;
    public static final int STYLEABLE_48_INDEX_0 = 0x0;
    public static final int STYLEABLE_73_INDEX_4 = 0x4;
    public static final int STYLEABLE_78_INDEX_4 = 0x4;
    public static final int STYLEABLE_114_INDEX_1 = 0x1;
    public static final int STYLEABLE_130_INDEX_3 = 0x3;
    public static final int STYLEABLE_130_INDEX_55 = 0x37;
    public static final int STYLEABLE_24_INDEX_18 = 0x12;
    public static final int STYLEABLE_31_INDEX_0 = 0x0;
    public static final int STYLEABLE_48_INDEX_1 = 0x1;
    public static final int STYLEABLE_73_INDEX_5 = 0x5;
    public static final int STYLEABLE_78_INDEX_5 = 0x5;
    public static final int STYLEABLE_114_INDEX_2 = 0x2;
    public static final int STYLEABLE_130_INDEX_4 = 0x4;
    public static final int STYLEABLE_130_INDEX_56 = 0x38;
    public static final int STYLEABLE_24_INDEX_19 = 0x13;
    public static final int STYLEABLE_31_INDEX_1 = 0x1;
    public static final int STYLEABLE_78_INDEX_6 = 0x6;
    public static final int STYLEABLE_101_INDEX_0 = 0x0;
    public static final int STYLEABLE_114_INDEX_3 = 0x3;
    public static final int STYLEABLE_130_INDEX_5 = 0x5;
    /**
     * 0x3b is 59, and STYLEABLE_130[59] is 2130969643. Positions 57 and 58 hold 2130969594 and
     * 2130969602 and have no named constant.
     */
    public static final int STYLEABLE_130_INDEX_59 = 0x3b;
    /**
     * Named positions 0 to 7 cover all eight elements of STYLEABLE_11, whose first three are
     * 16842964, 16843919 and 16844096.
     */
    public static final int STYLEABLE_11_INDEX_0 = 0x0;
    public static final int STYLEABLE_24_INDEX_20 = 0x14;
    public static final int STYLEABLE_31_INDEX_2 = 0x2;
    public static final int STYLEABLE_49_INDEX_0 = 0x0;
    public static final int STYLEABLE_74_INDEX_0 = 0x0;
    public static final int STYLEABLE_78_INDEX_7 = 0x7;
    public static final int STYLEABLE_101_INDEX_1 = 0x1;
    public static final int STYLEABLE_114_INDEX_4 = 0x4;
    public static final int STYLEABLE_130_INDEX_6 = 0x6;
    public static final int STYLEABLE_130_INDEX_60 = 0x3c;
    public static final int STYLEABLE_11_INDEX_1 = 0x1;
    public static final int STYLEABLE_49_INDEX_1 = 0x1;
    public static final int STYLEABLE_74_INDEX_1 = 0x1;
    /**
     * 0xb is 11. STYLEABLE_78[11] is 2130969660 and [12] is 2130969661, the same pair found at
     * positions 19 and 20 of STYLEABLE_74 and at 9 and 10 of STYLEABLE_115.
     */
    public static final int STYLEABLE_78_INDEX_11 = 0xb;
    public static final int STYLEABLE_101_INDEX_2 = 0x2;
    public static final int STYLEABLE_114_INDEX_5 = 0x5;
    public static final int STYLEABLE_130_INDEX_7 = 0x7;
    public static final int STYLEABLE_130_INDEX_61 = 0x3d;
    public static final int STYLEABLE_11_INDEX_2 = 0x2;
    public static final int STYLEABLE_32_INDEX_0 = 0x0;
    public static final int STYLEABLE_49_INDEX_2 = 0x2;
    public static final int STYLEABLE_74_INDEX_2 = 0x2;
    public static final int STYLEABLE_78_INDEX_12 = 0xc;
    public static final int STYLEABLE_101_INDEX_3 = 0x3;
    public static final int STYLEABLE_114_INDEX_6 = 0x6;
    public static final int STYLEABLE_130_INDEX_8 = 0x8;
    public static final int STYLEABLE_130_INDEX_62 = 0x3e;
    public static final int STYLEABLE_11_INDEX_3 = 0x3;
    public static final int STYLEABLE_32_INDEX_1 = 0x1;
    public static final int STYLEABLE_49_INDEX_3 = 0x3;
    public static final int STYLEABLE_74_INDEX_3 = 0x3;
    public static final int STYLEABLE_101_INDEX_4 = 0x4;
    public static final int STYLEABLE_114_INDEX_7 = 0x7;
    public static final int STYLEABLE_130_INDEX_9 = 0x9;
    public static final int STYLEABLE_130_INDEX_63 = 0x3f;
    public static final int STYLEABLE_11_INDEX_4 = 0x4;
    /**
     * The only named position for STYLEABLE_27, a 13-element array, is 3, which holds 2130968730.
     */
    public static final int STYLEABLE_27_INDEX_3 = 0x3;
    public static final int STYLEABLE_49_INDEX_4 = 0x4;
    public static final int STYLEABLE_74_INDEX_4 = 0x4;
    public static final int STYLEABLE_79_INDEX_0 = 0x0;
    public static final int STYLEABLE_101_INDEX_5 = 0x5;
    public static final int STYLEABLE_114_INDEX_8 = 0x8;
    public static final int STYLEABLE_130_INDEX_10 = 0xa;
    /**
     * 0x40 is 64, giving 2130969673. Together with 65 (2130969674) and 66 (2130969675), these are
     * the last three elements of STYLEABLE_130, so 0x42 is its highest valid position.
     */
    public static final int STYLEABLE_130_INDEX_64 = 0x40;
    public static final int STYLEABLE_11_INDEX_5 = 0x5;
    public static final int STYLEABLE_33_INDEX_0 = 0x0;
    public static final int STYLEABLE_49_INDEX_5 = 0x5;
    public static final int STYLEABLE_74_INDEX_5 = 0x5;
    public static final int STYLEABLE_79_INDEX_1 = 0x1;
    public static final int STYLEABLE_101_INDEX_6 = 0x6;
    public static final int STYLEABLE_114_INDEX_9 = 0x9;
    public static final int STYLEABLE_130_INDEX_11 = 0xb;
    public static final int STYLEABLE_130_INDEX_65 = 0x41;
    public static final int STYLEABLE_11_INDEX_6 = 0x6;
    public static final int STYLEABLE_33_INDEX_1 = 0x1;
    public static final int STYLEABLE_49_INDEX_6 = 0x6;
    public static final int STYLEABLE_74_INDEX_6 = 0x6;
    public static final int STYLEABLE_79_INDEX_2 = 0x2;
    public static final int STYLEABLE_101_INDEX_7 = 0x7;
    public static final int STYLEABLE_130_INDEX_12 = 0xc;
    public static final int STYLEABLE_130_INDEX_66 = 0x42;
    public static final int STYLEABLE_11_INDEX_7 = 0x7;
    /**
     * STYLEABLE_29[0] is 16842804. Positions 0 to 6 of this array hold its seven smaller ids and 7
     * to 41 the larger ones. Its named positions reach 41 (0x29), its last element.
     */
    public static final int STYLEABLE_29_INDEX_0 = 0x0;
    public static final int STYLEABLE_33_INDEX_2 = 0x2;
    public static final int STYLEABLE_49_INDEX_7 = 0x7;
    public static final int STYLEABLE_74_INDEX_7 = 0x7;
    public static final int STYLEABLE_79_INDEX_3 = 0x3;
    public static final int STYLEABLE_101_INDEX_8 = 0x8;
    public static final int STYLEABLE_130_INDEX_13 = 0xd;
    public static final int STYLEABLE_29_INDEX_1 = 0x1;
    public static final int STYLEABLE_49_INDEX_8 = 0x8;
    public static final int STYLEABLE_74_INDEX_8 = 0x8;
    public static final int STYLEABLE_79_INDEX_4 = 0x4;
    public static final int STYLEABLE_101_INDEX_9 = 0x9;
    public static final int STYLEABLE_130_INDEX_14 = 0xe;
    /**
     * Positions 0 to 2 name all of STYLEABLE_131: 16842804, 2130969051 and 2130969052.
     */
    public static final int STYLEABLE_131_INDEX_0 = 0x0;
    public static final int STYLEABLE_29_INDEX_2 = 0x2;
    public static final int STYLEABLE_34_INDEX_0 = 0x0;
    public static final int STYLEABLE_49_INDEX_9 = 0x9;
    public static final int STYLEABLE_74_INDEX_9 = 0x9;
    /**
     * STYLEABLE_79 has eleven elements, with named positions 0 to 4 and 6 to 10. STYLEABLE_79[6]
     * is 2130968751, and the unnamed [5] is 2130968716.
     */
    public static final int STYLEABLE_79_INDEX_6 = 0x6;
    public static final int STYLEABLE_101_INDEX_10 = 0xa;
    public static final int STYLEABLE_130_INDEX_15 = 0xf;
    public static final int STYLEABLE_131_INDEX_1 = 0x1;
    /**
     * STYLEABLE_13 is the run 2130969319 to 2130969321, so INDEX_0 to INDEX_2 map to ids that also
     * rise by one at each step.
     */
    public static final int STYLEABLE_13_INDEX_0 = 0x0;
    public static final int STYLEABLE_29_INDEX_3 = 0x3;
    public static final int STYLEABLE_34_INDEX_1 = 0x1;
    public static final int STYLEABLE_49_INDEX_10 = 0xa;
    public static final int STYLEABLE_74_INDEX_10 = 0xa;
    public static final int STYLEABLE_79_INDEX_7 = 0x7;
    public static final int STYLEABLE_101_INDEX_11 = 0xb;
    /**
     * STYLEABLE_118 has ten elements, and every position from 0 to 9 is named. INDEX_0 picks
     * 16843039, the only smaller id in that array.
     */
    public static final int STYLEABLE_118_INDEX_0 = 0x0;
    public static final int STYLEABLE_130_INDEX_16 = 0x10;
    public static final int STYLEABLE_131_INDEX_2 = 0x2;
    public static final int STYLEABLE_13_INDEX_1 = 0x1;
    public static final int STYLEABLE_29_INDEX_4 = 0x4;
    public static final int STYLEABLE_34_INDEX_2 = 0x2;
    public static final int STYLEABLE_49_INDEX_11 = 0xb;
    public static final int STYLEABLE_74_INDEX_11 = 0xb;
    public static final int STYLEABLE_79_INDEX_8 = 0x8;
    public static final int STYLEABLE_101_INDEX_12 = 0xc;
    public static final int STYLEABLE_118_INDEX_1 = 0x1;
    public static final int STYLEABLE_130_INDEX_17 = 0x11;
    public static final int STYLEABLE_13_INDEX_2 = 0x2;
    public static final int STYLEABLE_29_INDEX_5 = 0x5;
    public static final int STYLEABLE_34_INDEX_3 = 0x3;
    public static final int STYLEABLE_49_INDEX_12 = 0xc;
    public static final int STYLEABLE_74_INDEX_12 = 0xc;
    public static final int STYLEABLE_79_INDEX_9 = 0x9;
    public static final int STYLEABLE_101_INDEX_13 = 0xd;
    public static final int STYLEABLE_118_INDEX_2 = 0x2;
    public static final int STYLEABLE_130_INDEX_18 = 0x12;
    public static final int STYLEABLE_29_INDEX_6 = 0x6;
    public static final int STYLEABLE_34_INDEX_4 = 0x4;
    /**
     * 0xf is 15. STYLEABLE_49 has 17 elements with named positions 0 to 12, 15 and 16, so [15] is
     * 2130969613 and [16], the last, is 2130969860.
     */
    public static final int STYLEABLE_49_INDEX_15 = 0xf;
    public static final int STYLEABLE_74_INDEX_13 = 0xd;
    public static final int STYLEABLE_79_INDEX_10 = 0xa;
    public static final int STYLEABLE_101_INDEX_14 = 0xe;
    public static final int STYLEABLE_118_INDEX_3 = 0x3;
    public static final int STYLEABLE_130_INDEX_19 = 0x13;
    public static final int STYLEABLE_29_INDEX_7 = 0x7;
    public static final int STYLEABLE_34_INDEX_5 = 0x5;
    public static final int STYLEABLE_49_INDEX_16 = 0x10;
    /**
     * 0xe is 14, so STYLEABLE_74[14] is 2130969179, one below the id at position 15.
     */
    public static final int STYLEABLE_74_INDEX_14 = 0xe;
    public static final int STYLEABLE_101_INDEX_15 = 0xf;
    public static final int STYLEABLE_118_INDEX_4 = 0x4;
    /**
     * Position 20 of STYLEABLE_130 is 2130968928, inside the run 2130968926 to 2130968931 that
     * fills positions 18 to 23.
     */
    public static final int STYLEABLE_130_INDEX_20 = 0x14;

    // Styleable attribute id arrays.
    public static final int[] STYLEABLE_1 = { 2130968645, 2130968653, 2130968654, 2130968898, 2130968899, 2130968900, 2130968901, 2130968902,
            2130968903, 2130968989, 2130969007, 2130969008, 2130969039, 2130969155, 2130969162, 2130969168,
            2130969169, 2130969173, 2130969192, 2130969216, 2130969347, 2130969493, 2130969542, 2130969551,
            2130969552, 2130969668, 2130969672, 2130969800, 2130969814 };
    /**
     * Single-element array. Its one id, 16842931, is also position 0 of STYLEABLE_43, STYLEABLE_68
     * and STYLEABLE_101, so reading it needs index 0 and nothing else.
     */
    public static final int[] STYLEABLE_2 = { 16842931 };
    /**
     * The final modifier fixes only which array this field refers to. The elements can still be
     * assigned, and any write would be seen by every reader of the field, since all readers share
     * the one array object. Code using these arrays should only read them.
     */
    public static final int[] STYLEABLE_3 = { 16843071 };
    /**
     * Empty array, as is STYLEABLE_14. It has length 0, so any indexed read throws
     * ArrayIndexOutOfBoundsException and a loop over it runs zero times.
     */
    public static final int[] STYLEABLE_4 = {};
    public static final int[] STYLEABLE_5 = { 2130968645, 2130968653, 2130968819, 2130969155, 2130969672, 2130969814 };
    public static final int[] STYLEABLE_6 = { 2130969064, 2130969198 };
    /**
     * Eight ids: one smaller one first, then seven larger ones. No position constant refers to
     * this array, so code reading it supplies its own indexes.
     */
    public static final int[] STYLEABLE_7 = { 16842994, 2130968709, 2130968712, 2130969335, 2130969336, 2130969489, 2130969616, 2130969622 };
    /**
     * Holds the same six values in the same order as STYLEABLE_121, yet each array initialiser
     * creates its own object. Comparing the two with == gives false, while java.util.Arrays.equals
     * gives true.
     */
    public static final int[] STYLEABLE_8 = { 16843036, 16843156, 16843157, 16843158, 16843532, 16843533 };

    /**
     * Two ids. The 16843161 here is also the first element of STYLEABLE_10 and the only element of
     * STYLEABLE_122.
     */
    public static final int[] STYLEABLE_9 = { 16842960, 16843161 };
    public static final int[] STYLEABLE_10 = { 16843161, 16843849, 16843850, 16843851 };
    public static final int[] STYLEABLE_11 = { 16842964, 16843919, 16844096, 2130969039, 2130969065, 2130969323, 2130969324, 2130969658 };
    public static final int[] STYLEABLE_12 = { 2130969649, 2130969650, 2130969654, 2130969655 };
    public static final int[] STYLEABLE_13 = { 2130969319, 2130969320, 2130969321 };
    public static final int[] STYLEABLE_14 = {};
    public static final int[] STYLEABLE_15 = { 16843033, 2130969640, 2130969798, 2130969799 };
    public static final int[] STYLEABLE_16 = { 16843074, 2130969794, 2130969795, 2130969796 };
    public static final int[] STYLEABLE_17 = { 16842804, 16843117, 16843118, 16843119, 16843120, 16843666, 16843667 };
    /**
     * Twenty-two ids with no position constants here. The ids 2130969132, 2130969141, 2130969713
     * and 2130969768 sit here at positions 16, 17, 20 and 21, but in STYLEABLE_128 at 12 to 15.
     */
    public static final int[] STYLEABLE_18 = { 16842804, 2130968639, 2130968640, 2130968641, 2130968642, 2130968643, 2130969020, 2130969021,
            2130969022, 2130969023, 2130969025, 2130969026, 2130969027, 2130969028, 2130969043, 2130969096,
            2130969132, 2130969141, 2130969244, 2130969327, 2130969713, 2130969768 };
    /**
     * Its first two ids are the smaller ones, 16842839 and 16842926, and the larger ids follow. No
     * constant indexes it, so every read uses a literal index.
     */
    public static final int[] STYLEABLE_19 = { 16842839, 16842926, 2130968581, 2130968582, 2130968583, 2130968584, 2130968585, 2130968586,
            2130968587, 2130968588, 2130968589, 2130968590, 2130968591, 2130968592, 2130968593, 2130968595,
            2130968596, 2130968597, 2130968598, 2130968599, 2130968600, 2130968601, 2130968602, 2130968603,
            2130968604, 2130968605, 2130968606, 2130968607, 2130968608, 2130968609, 2130968610, 2130968611,
            2130968612, 2130968613, 2130968617, 2130968618, 2130968619, 2130968620, 2130968621, 2130968638,
            2130968682, 2130968701, 2130968702, 2130968703, 2130968704, 2130968705, 2130968714, 2130968715,
            2130968756, 2130968767, 2130968832, 2130968833, 2130968834, 2130968836, 2130968837, 2130968838,
            2130968839, 2130968857, 2130968859, 2130968870, 2130968913, 2130969004, 2130969005, 2130969006,
            2130969010, 2130969015, 2130969032, 2130969033, 2130969036, 2130969037, 2130969038, 2130969168,
            2130969186, 2130969331, 2130969332, 2130969333, 2130969334, 2130969337, 2130969338, 2130969339,
            2130969340, 2130969341, 2130969342, 2130969343, 2130969344, 2130969345, 2130969518, 2130969519,
            2130969520, 2130969541, 2130969543, 2130969559, 2130969561, 2130969562, 2130969563, 2130969587,
            2130969588, 2130969589, 2130969590, 2130969632, 2130969633, 2130969679, 2130969736, 2130969738,
            2130969739, 2130969740, 2130969742, 2130969743, 2130969744, 2130969745, 2130969756, 2130969757,
            2130969817, 2130969818, 2130969821, 2130969822, 2130969866, 2130969881, 2130969882, 2130969883,
            2130969884, 2130969885, 2130969886, 2130969887, 2130969888, 2130969889, 2130969890 };
    public static final int[] STYLEABLE_20 = { 2130968646, 2130968657, 2130968658, 2130968660, 2130968661, 2130968662, 2130969170, 2130969171,
            2130969409, 2130969499, 2130969864, 2130969865 };
    public static final int[] STYLEABLE_21 = { 16843065, 2130969160, 2130969193, 2130969421, 2130969609, 2130969611, 2130969830, 2130969833,
            2130969838 };
    public static final int[] STYLEABLE_22 = { 2130968655, 2130969039, 2130969082, 2130969083, 2130969084, 2130969085, 2130969086, 2130969087,
            2130969088, 2130969163, 2130969417, 2130969492, 2130969511, 2130969513, 2130969514, 2130969573 };
    public static final int[] STYLEABLE_23 = { 16843072, 2130969210 };
    /**
     * Positions 13 to 19 here hold, in order, all seven elements of STYLEABLE_60. Subtracting 13
     * from one of these STYLEABLE_24 positions gives the matching STYLEABLE_60 position. For
     * example, INDEX_16 (0x10) maps to 3, and both give 2130969511.
     */
    public static final int[] STYLEABLE_24 = { 16843039, 16843040, 16843840, 2130968655, 2130968669, 2130968670, 2130968671, 2130968672,
            2130968673, 2130968675, 2130968676, 2130968677, 2130969149, 2130969354, 2130969355, 2130969356,
            2130969511, 2130969513, 2130969514, 2130969517, 2130969594, 2130969602 };
    public static final int[] STYLEABLE_25 = { 2130968622 };
    public static final int[] STYLEABLE_26 = { 2130969558, 2130969605 };
    public static final int[] STYLEABLE_27 = { 16843071, 16843072, 2130968729, 2130968730, 2130968731, 2130968735, 2130968736, 2130968739,
            2130968904, 2130968905, 2130968907, 2130968908, 2130968910 };
    public static final int[] STYLEABLE_28 = { 16843016, 2130968753, 2130968754, 2130968755 };
    /**
     * Forty-two elements, with named positions 0 to 37 and 39 to 41. Elements rise in value from
     * first to last, so inserting an id mid-array would shift every later element. Each INDEX
     * constant for this array past that point would then need to grow by one.
     */
    public static final int[] STYLEABLE_29 = { 16842804, 16842901, 16842904, 16842923, 16843039, 16843087, 16843237, 2130968759, 2130968760,
            2130968764, 2130968765, 2130968768, 2130968769, 2130968770, 2130968772, 2130968773, 2130968774,
            2130968775, 2130968776, 2130968777, 2130968778, 2130968783, 2130968784, 2130968785, 2130968787,
            2130968812, 2130968813, 2130968814, 2130968815, 2130968816, 2130968817, 2130968818, 2130969053,
            2130969161, 2130969174, 2130969178, 2130969575, 2130969594, 2130969602, 2130969613, 2130969758,
            2130969773 };
    public static final int[] STYLEABLE_30 = { 2130968758, 2130968779, 2130968780, 2130968781, 2130969591, 2130969623, 2130969624 };
    public static final int[] STYLEABLE_31 = { 2130969194, 2130969196, 2130969197 };
    public static final int[] STYLEABLE_32 = { 2130968808, 2130968811 };
    public static final int[] STYLEABLE_33 = { 2130968809, 2130969392, 2130969592 };
    /**
     * Twenty-four elements, and named positions cover all of them, from 0 (2130968823) to 23
     * (2130969816, 0x17).
     */
    public static final int[] STYLEABLE_34 = { 2130968823, 2130968824, 2130968825, 2130968911, 2130969067, 2130969068, 2130969069, 2130969070,
            2130969071, 2130969072, 2130969073, 2130969074, 2130969081, 2130969143, 2130969412, 2130969582,
            2130969584, 2130969659, 2130969800, 2130969802, 2130969803, 2130969810, 2130969813, 2130969816 };
    public static final int[] STYLEABLE_35 = { 2130969257, 2130969258 };
    public static final int[] STYLEABLE_36 = { 16843173, 16843551, 16844359, 2130968623, 2130969240 };
    public static final int[] STYLEABLE_37 = { 16843015, 2130968706, 2130968716, 2130968717 };
    /**
     * A long array with no position constants. Its first 27 elements are smaller ids and the rest
     * larger; the first of the larger ones, 2130968627, is at position 27.
     */
    public static final int[] STYLEABLE_38 = { 16842948, 16842960, 16842972, 16842996, 16842997, 16842999, 16843000, 16843001, 16843002,
            16843039, 16843040, 16843071, 16843072, 16843551, 16843552, 16843553, 16843554, 16843555, 16843556,
            16843557, 16843558, 16843559, 16843560, 16843701, 16843702, 16843770, 16843840, 2130968627, 2130968628,
            2130968664, 2130968665, 2130968666, 2130968752, 2130968893, 2130968894, 2130969019, 2130969112,
            2130969113, 2130969114, 2130969115, 2130969116, 2130969117, 2130969118, 2130969119, 2130969120,
            2130969121, 2130969122, 2130969123, 2130969124, 2130969126, 2130969127, 2130969128, 2130969129,
            2130969130, 2130969151, 2130969259, 2130969260, 2130969261, 2130969262, 2130969263, 2130969264,
            2130969265, 2130969266, 2130969267, 2130969268, 2130969269, 2130969270, 2130969271, 2130969272,
            2130969273, 2130969274, 2130969275, 2130969276, 2130969277, 2130969278, 2130969279, 2130969280,
            2130969281, 2130969282, 2130969283, 2130969284, 2130969285, 2130969286, 2130969287, 2130969288,
            2130969289, 2130969290, 2130969291, 2130969292, 2130969293, 2130969294, 2130969295, 2130969296,
            2130969297, 2130969298, 2130969299, 2130969300, 2130969301, 2130969302, 2130969303, 2130969304,
            2130969306, 2130969307, 2130969308, 2130969309, 2130969310, 2130969311, 2130969312, 2130969313,
            2130969314, 2130969317, 2130969322, 2130969471, 2130969472, 2130969526, 2130969534, 2130969539,
            2130969553, 2130969554, 2130969555, 2130969841, 2130969843, 2130969845, 2130969872 };
    public static final int[] STYLEABLE_39 = { 16842948, 16842965, 16842966, 16842967, 16842968, 16842969, 16842972, 16842996, 16842997,
            16842998, 16842999, 16843000, 16843001, 16843002, 16843039, 16843040, 16843071, 16843072, 16843699,
            16843700, 16843701, 16843702, 16843840, 16844091, 16844092, 2130968664, 2130968665, 2130968666,
            2130968752, 2130968791, 2130968792, 2130968793, 2130968794, 2130968795, 2130968890, 2130968893,
            2130968894, 2130969112, 2130969113, 2130969114, 2130969115, 2130969116, 2130969117, 2130969118,
            2130969119, 2130969120, 2130969121, 2130969122, 2130969123, 2130969124, 2130969126, 2130969127,
            2130969128, 2130969129, 2130969130, 2130969151, 2130969251, 2130969259, 2130969260, 2130969261,
            2130969262, 2130969263, 2130969264, 2130969265, 2130969266, 2130969267, 2130969268, 2130969269,
            2130969270, 2130969271, 2130969272, 2130969273, 2130969274, 2130969275, 2130969276, 2130969277,
            2130969278, 2130969279, 2130969280, 2130969281, 2130969282, 2130969283, 2130969284, 2130969285,
            2130969286, 2130969287, 2130969288, 2130969289, 2130969290, 2130969291, 2130969292, 2130969293,
            2130969294, 2130969295, 2130969296, 2130969297, 2130969298, 2130969299, 2130969300, 2130969301,
            2130969302, 2130969303, 2130969304, 2130969306, 2130969307, 2130969308, 2130969309, 2130969310,
            2130969311, 2130969312, 2130969313, 2130969314, 2130969317, 2130969318, 2130969322 };
    public static final int[] STYLEABLE_40 = { 2130968896, 2130969538 };
    public static final int[] STYLEABLE_41 = { 16842948, 16842960, 16842972, 16842996, 16842997, 16842999, 16843000, 16843001, 16843002,
            16843039, 16843040, 16843071, 16843072, 16843189, 16843190, 16843551, 16843552, 16843553, 16843554,
            16843555, 16843556, 16843557, 16843558, 16843559, 16843560, 16843701, 16843702, 16843770, 16843840,
            2130968627, 2130968628, 2130968664, 2130968665, 2130968666, 2130968752, 2130968889, 2130968893,
            2130968894, 2130969003, 2130969019, 2130969112, 2130969113, 2130969114, 2130969115, 2130969116,
            2130969117, 2130969118, 2130969119, 2130969120, 2130969121, 2130969122, 2130969123, 2130969124,
            2130969126, 2130969127, 2130969128, 2130969129, 2130969130, 2130969151, 2130969259, 2130969260,
            2130969261, 2130969262, 2130969263, 2130969264, 2130969265, 2130969266, 2130969267, 2130969268,
            2130969269, 2130969270, 2130969271, 2130969272, 2130969273, 2130969274, 2130969275, 2130969276,
            2130969278, 2130969279, 2130969280, 2130969281, 2130969282, 2130969283, 2130969284, 2130969285,
            2130969286, 2130969287, 2130969288, 2130969289, 2130969290, 2130969291, 2130969292, 2130969293,
            2130969294, 2130969295, 2130969296, 2130969297, 2130969298, 2130969299, 2130969301, 2130969302,
            2130969303, 2130969304, 2130969306, 2130969307, 2130969308, 2130969309, 2130969310, 2130969311,
            2130969312, 2130969313, 2130969314, 2130969317, 2130969322, 2130969471, 2130969472, 2130969526,
            2130969534, 2130969539, 2130969555, 2130969843, 2130969845 };
    public static final int[] STYLEABLE_42 = { 2130969239, 2130969657 };
    public static final int[] STYLEABLE_43 = { 16842931, 2130969254, 2130969255, 2130969256, 2130969305, 2130969315, 2130969316 };
    public static final int[] STYLEABLE_44 = { 2130968636, 2130968982, 2130968983, 2130968984, 2130968985, 2130968986, 2130968988, 2130968990,
            2130968991, 2130968992, 2130969419 };
    public static final int[] STYLEABLE_45 = { 2130968634, 2130968635, 2130968663, 2130968831, 2130969024, 2130969148, 2130969631, 2130969779 };
    public static final int[] STYLEABLE_46 = { 2130969039 };
    public static final int[] STYLEABLE_47 = { 2130968822, 2130969039, 2130969075, 2130969161, 2130969613, 2130969617 };
    public static final int[] STYLEABLE_48 = { 2130968667, 2130968668 };
    public static final int[] STYLEABLE_49 = { 16842766, 2130968655, 2130968656, 2130968681, 2130969039, 2130969053, 2130969089, 2130969090,
            2130969161, 2130969172, 2130969411, 2130969550, 2130969575, 2130969594, 2130969602, 2130969613,
            2130969860 };
    public static final int[] STYLEABLE_50 = { 2130968667 };
    public static final int[] STYLEABLE_51 = { 2130969228, 2130969328 };
    public static final int[] STYLEABLE_52 = { 2130969133, 2130969134, 2130969135, 2130969136, 2130969137, 2130969138, 2130969139 };
    public static final int[] STYLEABLE_53 = { 16844082, 16844083, 16844095, 16844143, 16844144, 2130969131, 2130969140, 2130969141, 2130969142,
            2130969850 };
    public static final int[] STYLEABLE_54 = { 16843017, 16843264, 2130969144 };
    /**
     * STYLEABLE_56, on the next line, is this array without its middle element. So 16842961 is at
     * position 2 here but at position 1 there.
     */
    public static final int[] STYLEABLE_55 = { 16842755, 16842960, 16842961 };
    public static final int[] STYLEABLE_56 = { 16842755, 16842961 };
    public static final int[] STYLEABLE_57 = { 16843165, 16843166, 16843169, 16843170, 16843171, 16843172, 16843265, 16843275, 16844048,
            16844049, 16844050, 16844051 };
    public static final int[] STYLEABLE_58 = { 16843173, 16844052 };
    public static final int[] STYLEABLE_59 = { 2130968625, 2130968678, 2130968700, 2130968912, 2130968977, 2130969187, 2130969188, 2130969189,
            2130969190, 2130969509, 2130969577, 2130969578, 2130969579, 2130969874 };
    public static final int[] STYLEABLE_60 = { 2130969354, 2130969355, 2130969356, 2130969511, 2130969513, 2130969514, 2130969517 };
    public static final int[] STYLEABLE_61 = { 16843551, 16843552, 16843553, 16843554, 16843555, 16843556, 16843557, 16843558, 16843559,
            16843560, 16843770, 16843840, 2130968981, 2130969147, 2130969471, 2130969473, 2130969841, 2130969843,
            2130969845 };
    /**
     * STYLEABLE_62 and STYLEABLE_64 agree on their first 16 elements. From position 16,
     * STYLEABLE_64 starts at 2130969875 and STYLEABLE_62 at 2130969876, so 2130969876 is [16] in
     * this array and [17] in the other.
     */
    public static final int[] STYLEABLE_62 = { 16843551, 16843554, 16843555, 16843556, 16843557, 16843558, 16843559, 16843560, 16843770,
            16843840, 2130968981, 2130969147, 2130969471, 2130969473, 2130969843, 2130969845, 2130969876,
            2130969877, 2130969878, 2130969879, 2130969880 };
    public static final int[] STYLEABLE_63 = { 2130968981, 2130969019, 2130969147, 2130969237, 2130969473, 2130969526, 2130969528, 2130969529,
            2130969530, 2130969531, 2130969625, 2130969843 };
    public static final int[] STYLEABLE_64 = { 16843551, 16843554, 16843555, 16843556, 16843557, 16843558, 16843559, 16843560, 16843770,
            16843840, 2130968981, 2130969147, 2130969471, 2130969473, 2130969843, 2130969845, 2130969875,
            2130969876, 2130969877, 2130969878, 2130969879 };
    public static final int[] STYLEABLE_65 = { 2130969147, 2130969473, 2130969474, 2130969475, 2130969501, 2130969503, 2130969504, 2130969847,
            2130969848, 2130969849, 2130969868, 2130969869, 2130969870 };
    public static final int[] STYLEABLE_66 = { 16842948, 16842996, 16842997, 16842999, 16843000, 16843001, 16843002, 16843701, 16843702,
            2130968664, 2130968665, 2130968666, 2130968752, 2130968893, 2130968894, 2130969151, 2130969259,
            2130969260, 2130969261, 2130969262, 2130969263, 2130969264, 2130969265, 2130969266, 2130969267,
            2130969268, 2130969269, 2130969270, 2130969271, 2130969272, 2130969273, 2130969274, 2130969275,
            2130969276, 2130969277, 2130969278, 2130969279, 2130969280, 2130969281, 2130969282, 2130969283,
            2130969284, 2130969285, 2130969286, 2130969287, 2130969288, 2130969289, 2130969290, 2130969291,
            2130969292, 2130969294, 2130969295, 2130969296, 2130969297, 2130969298, 2130969299, 2130969300,
            2130969301, 2130969302, 2130969303, 2130969304, 2130969306, 2130969307, 2130969308, 2130969309,
            2130969310, 2130969311, 2130969312, 2130969313, 2130969314, 2130969317, 2130969322, 2130969410,
            2130969414, 2130969420, 2130969424 };
    public static final int[] STYLEABLE_67 = { 16842927, 16842948, 16843046, 16843047, 16843048, 2130969008, 2130969013, 2130969415, 2130969612 };
    public static final int[] STYLEABLE_68 = { 16842931, 16842996, 16842997, 16843137 };
    public static final int[] STYLEABLE_69 = { 2130969191, 2130969195 };
    public static final int[] STYLEABLE_70 = { 16843436, 16843437 };
    public static final int[] STYLEABLE_71 = { 2130968648, 2130968649, 2130968650, 2130968651 };
    public static final int[] STYLEABLE_72 = { 2130969364, 2130969365, 2130969366, 2130969367, 2130969368, 2130969369 };
    public static final int[] STYLEABLE_73 = { 16843296, 16843916, 2130969618, 2130969619, 2130969620, 2130969621 };
    /**
     * Twenty-two elements, with named positions 0 to 16 and 19 to 21. Positions 17 and 18 hold
     * 2130969594 and 2130969602.
     */
    public static final int[] STYLEABLE_74 = { 16842964, 16843191, 16843192, 16843193, 16843194, 16843237, 2130968655, 2130968656, 2130968920,
            2130969039, 2130969173, 2130969175, 2130969176, 2130969177, 2130969179, 2130969180, 2130969575,
            2130969594, 2130969602, 2130969660, 2130969661, 2130969815 };
    public static final int[] STYLEABLE_75 = { 2130968757, 2130969591, 2130969624 };
    public static final int[] STYLEABLE_76 = { 16843277, 2130968994, 2130968995, 2130968996, 2130968997, 2130969498, 2130969560, 2130969892,
            2130969893, 2130969894 };
    public static final int[] STYLEABLE_77 = { 16843191, 16843192, 16843193, 16843194, 2130969207, 2130969221, 2130969222, 2130969229,
            2130969230, 2130969234 };
    /**
     * Thirteen elements, with named positions 0 to 7, 11 and 12. Positions 8 to 10 (2130969594,
     * 2130969602, 2130969651) are reached only by literal index.
     */
    public static final int[] STYLEABLE_78 = { 16843237, 2130968732, 2130968759, 2130968761, 2130968762, 2130968763, 2130968764, 2130969575,
            2130969594, 2130969602, 2130969651, 2130969660, 2130969661 };
    public static final int[] STYLEABLE_79 = { 16843015, 2130968706, 2130968708, 2130968710, 2130968711, 2130968716, 2130968751, 2130968766,
            2130969055, 2130969061, 2130969861 };
    public static final int[] STYLEABLE_80 = { 2130969652, 2130969653 };
    public static final int[] STYLEABLE_81 = { 2130969009, 2130969011, 2130969012, 2130969014, 2130969245 };
    public static final int[] STYLEABLE_82 = { 2130968716, 2130969861 };
    public static final int[] STYLEABLE_83 = { 2130969594, 2130969602 };
    public static final int[] STYLEABLE_84 = { 2130969782, 2130969783, 2130969784, 2130969834, 2130969835, 2130969836 };
    public static final int[] STYLEABLE_85 = { 16843958, 16844159, 2130969327 };
    public static final int[] STYLEABLE_86 = { 16842804, 16844159, 2130969327 };
    public static final int[] STYLEABLE_87 = { 2130968810, 2130969238 };
    public static final int[] STYLEABLE_88 = { 2130969348, 2130969350, 2130969492, 2130969669, 2130969801 };
    public static final int[] STYLEABLE_89 = { 16842766, 16842960, 16843156, 16843230, 16843231, 16843232 };
    public static final int[] STYLEABLE_90 = { 16842754, 16842766, 16842960, 16843014, 16843156, 16843230, 16843231, 16843233, 16843234,
            16843235, 16843236, 16843237, 16843375, 2130968594, 2130968614, 2130968616, 2130968624, 2130968897,
            2130969179, 2130969180, 2130969500, 2130969610, 2130969824 };
    public static final int[] STYLEABLE_91 = { 16842926, 16843052, 16843053, 16843054, 16843055, 16843056, 16843057, 2130969549, 2130969662 };
    public static final int[] STYLEABLE_92 = { 2130969425, 2130969426, 2130969427, 2130969428, 2130969429, 2130969430 };
    public static final int[] STYLEABLE_93 = { 2130968627, 2130968628, 2130969019, 2130969470, 2130969472, 2130969526, 2130969553, 2130969554,
            2130969555, 2130969843 };
    public static final int[] STYLEABLE_94 = { 2130969502, 2130969505 };
    public static final int[] STYLEABLE_95 = { 2130968632, 2130968978, 2130969251, 2130969431, 2130969471, 2130969614 };
    public static final int[] STYLEABLE_96 = { 2130968998, 2130969252 };
    public static final int[] STYLEABLE_97 = { 2130969710, 2130969711, 2130969712 };
    public static final int[] STYLEABLE_98 = { 16843093, 16843097, 16843173, 2130969353, 2130969594 };
    public static final int[] STYLEABLE_99 = { 2130968655, 2130969039, 2130969204, 2130969205, 2130969212, 2130969213, 2130969217, 2130969218,
            2130969220, 2130969232, 2130969233, 2130969234, 2130969243, 2130969416 };
    public static final int[] STYLEABLE_100 = { 2130969154, 2130969215, 2130969418, 2130969511, 2130969517 };
    /**
     * Thirty-five elements, with named positions 0 to 27 and 30 to 34. The two unnamed positions,
     * 28 and 29, hold the pair 2130969594 and 2130969602.
     */
    public static final int[] STYLEABLE_101 = { 16842931, 16842964, 16842973, 16843039, 2130968684, 2130969011, 2130969012, 2130969030,
            2130969039, 2130969154, 2130969205, 2130969209, 2130969211, 2130969212, 2130969213, 2130969214,
            2130969220, 2130969221, 2130969222, 2130969223, 2130969224, 2130969225, 2130969226, 2130969227,
            2130969231, 2130969234, 2130969235, 2130969416, 2130969594, 2130969602, 2130969663, 2130969664,
            2130969665, 2130969666, 2130969825 };
    public static final int[] STYLEABLE_102 = { 2130968807, 2130969709 };
    public static final int[] STYLEABLE_103 = { 2130968637, 2130969016, 2130969017, 2130969018, 2130969325, 2130969406, 2130969413, 2130969476,
            2130969496, 2130969507, 2130969576, 2130969635, 2130969636, 2130969637, 2130969638, 2130969639,
            2130969826, 2130969827, 2130969828 };
    public static final int[] STYLEABLE_104 = { 16843126, 16843465, 2130969508 };
    public static final int[] STYLEABLE_105 = { 2130969648 };
    public static final int[] STYLEABLE_106 = { 16842972, 16843551, 2130969293, 2130969471, 2130969872 };
    public static final int[] STYLEABLE_107 = { 2130969392 };
    public static final int[] STYLEABLE_108 = { 2130969422, 2130969863 };
    public static final int[] STYLEABLE_109 = { 2130969510, 2130969516 };
    public static final int[] STYLEABLE_110 = { 16842948, 16842987, 16842993, 2130969091, 2130969092, 2130969093, 2130969094, 2130969095,
            2130969253, 2130969574, 2130969630, 2130969641 };
    public static final int[] STYLEABLE_111 = { 2130969199 };
    public static final int[] STYLEABLE_112 = { 2130968674 };
    public static final int[] STYLEABLE_113 = { 16842970, 16843039, 16843296, 16843364, 2130968812, 2130968887, 2130968999, 2130969150,
            2130969181, 2130969250, 2130969556, 2130969557, 2130969585, 2130969586, 2130969667, 2130969676,
            2130969873 };
    public static final int[] STYLEABLE_114 = { 2130968915, 2130968916, 2130968917, 2130968918, 2130968919, 2130968921, 2130968922, 2130968923,
            2130968924, 2130968925 };
    public static final int[] STYLEABLE_115 = { 2130968904, 2130968905, 2130968906, 2130968907, 2130968908, 2130968909, 2130968910, 2130969594,
            2130969602, 2130969660, 2130969661 };
    public static final int[] STYLEABLE_116 = { 16842766, 16842788, 16843078, 16843486, 16843487, 2130969152, 2130969153, 2130969241, 2130969242,
            2130969780, 2130969781, 2130969785, 2130969786, 2130969787, 2130969791, 2130969792, 2130969793,
            2130969797, 2130969830, 2130969831, 2130969832, 2130969837 };
    public static final int[] STYLEABLE_117 = { 2130969627, 2130969628, 2130969629 };
    /**
     * Ten elements, each reachable by a named position. Its last two are the same pair that makes
     * up all of STYLEABLE_83.
     */
    public static final int[] STYLEABLE_118 = { 16843039, 2130968615, 2130968629, 2130968652, 2130968655, 2130968656, 2130969039, 2130969407,
            2130969594, 2130969602 };
    public static final int[] STYLEABLE_119 = { 16842930, 16843126, 16843131, 16843362, 2130969542 };
    public static final int[] STYLEABLE_120 = { 16842960, 2130968895 };
    /**
     * Same six values in the same order as STYLEABLE_8, but a separate array object.
     */
    public static final int[] STYLEABLE_121 = { 16843036, 16843156, 16843157, 16843158, 16843532, 16843533 };
    public static final int[] STYLEABLE_122 = { 16843161 };
    public static final int[] STYLEABLE_123 = { 2130969000 };
    public static final int[] STYLEABLE_124 = { 16843044, 16843045, 16843074, 2130969615, 2130969634, 2130969677, 2130969678, 2130969680,
            2130969788, 2130969789, 2130969790, 2130969829, 2130969839, 2130969840 };
    public static final int[] STYLEABLE_125 = { 2130969861 };
    public static final int[] STYLEABLE_126 = { 16842754, 16842994, 16843087 };
    public static final int[] STYLEABLE_127 = { 2130969681, 2130969682, 2130969683, 2130969684, 2130969685, 2130969686, 2130969687, 2130969688,
            2130969689, 2130969690, 2130969691, 2130969692, 2130969693, 2130969694, 2130969695, 2130969696,
            2130969697, 2130969698, 2130969699, 2130969700, 2130969701, 2130969702, 2130969704, 2130969706,
            2130969707, 2130969708 };
    /**
     * Indexed by the STYLEABLE_128 constants, which name positions 0 to 10, 12 and 14 of these 16
     * elements.
     */
    public static final int[] STYLEABLE_128 = { 16842901, 16842902, 16842903, 16842904, 16842906, 16842907, 16843105, 16843106, 16843107,
            16843108, 16843692, 16844165, 2130969132, 2130969141, 2130969713, 2130969768 };
    public static final int[] STYLEABLE_129 = { 2130969763 };
    /**
     * Sixty-seven elements, with named positions 0 to 56 and 59 to 66. The highest, 0x42, picks
     * the last element, 2130969675.
     */
    public static final int[] STYLEABLE_130 = { 16842766, 16842906, 16843039, 16843071, 16843088, 16843095, 16843098, 2130968689, 2130968690,
            2130968691, 2130968692, 2130968693, 2130968694, 2130968695, 2130968696, 2130968697, 2130968698,
            2130968699, 2130968926, 2130968927, 2130968928, 2130968929, 2130968930, 2130968931, 2130969045,
            2130969046, 2130969047, 2130969048, 2130969049, 2130969050, 2130969056, 2130969057, 2130969058,
            2130969059, 2130969060, 2130969062, 2130969063, 2130969066, 2130969156, 2130969157, 2130969158,
            2130969159, 2130969164, 2130969165, 2130969166, 2130969167, 2130969521, 2130969522, 2130969523,
            2130969524, 2130969525, 2130969535, 2130969536, 2130969537, 2130969546, 2130969547, 2130969548,
            2130969594, 2130969602, 2130969643, 2130969644, 2130969645, 2130969646, 2130969647, 2130969673,
            2130969674, 2130969675 };
    /**
     * Three elements, each reachable by a named position from INDEX_0 to INDEX_2.
     */
    public static final int[] STYLEABLE_131 = { 16842804, 2130969051, 2130969052 };
    public static final int[] STYLEABLE_132 = { 16842927, 16843072, 2130968707, 2130968820, 2130968821, 2130968898, 2130968899, 2130968900,
            2130968901, 2130968902, 2130968903, 2130969347, 2130969349, 2130969408, 2130969416, 2130969490,
            2130969491, 2130969542, 2130969668, 2130969670, 2130969671, 2130969800, 2130969804, 2130969805,
            2130969806, 2130969807, 2130969808, 2130969809, 2130969811, 2130969812 };
    public static final int[] STYLEABLE_133 = { 16842804, 16842904, 16842965, 16842998, 16843071, 16843072, 16843087, 2130968655 };
    public static final int[] STYLEABLE_134 = { 16843552, 16843553, 16843554, 16843555, 16843556, 16843557, 16843558, 16843559, 16843560,
            16843770, 16843840, 2130969841 };
    public static final int[] STYLEABLE_135 = { 16842960, 2130968644, 2130968891, 2130968892, 2130969034, 2130969252, 2130969468, 2130969526,
            2130969642, 2130969842, 2130969844 };
    public static final int[] STYLEABLE_136 = { 2130968895, 2130969569, 2130969570, 2130969571, 2130969572 };
    public static final int[] STYLEABLE_137 = { 16842752, 16842970, 2130969512, 2130969515, 2130969778 };
    public static final int[] STYLEABLE_138 = { 16842964, 2130968655, 2130968656 };
    public static final int[] STYLEABLE_139 = { 16842948 };
    /**
     * Three ids with no position constants. The first, 16842960, is also the first element of
     * STYLEABLE_120 and STYLEABLE_135.
     */
    public static final int[] STYLEABLE_140 = { 16842960, 16842994, 16842995 };
}
