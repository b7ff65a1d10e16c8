/*
 * Maps each tool color choice to a fixed integer code and back. Each constant stores its code:
 * getValue reads the code out, and parseInt turns an integer into the constant that holds it. The
 * codes run without gaps: -1 for Unknown, 0 to 140 for the named colors, 141 to 254 for the
 * Reserved entries and 255 for None. So each constant's code equals its declaration position minus
 * one. parseInt answers Unknown for any integer outside that set, so decoding never throws. Adding
 * or renumbering a constant needs the matching change in both the declaration list and the switch,
 * since neither is derived from the other.
 */
package com.norletor.boardtoolid;

/**
 * Declaration order drives ordinal() and the enum's natural ordering, and here both follow the
 * codes. A constant with a lower code always sorts before one with a higher code, so sorting by
 * the enum and sorting by getValue give the same order.
 */
public enum PreferredToolColorIndex {
    /**
     * Unknown is the fallback parseInt returns for unmatched input. parseInt(-1) also lands on it,
     * through the default branch rather than a case of its own, so Unknown.getValue() still
     * decodes back to Unknown.
     */
    Unknown(-1),
    /**
     * Named color codes start at 0 and rise by one per constant in the order written, ending with
     * YellowGreen at 140. Inserting a name in the middle would shift nothing automatically,
     * because every code is written out by hand.
     */
    AliceBlue(0),
    AntiqueWhite(1),
    Aqua(2),
    Aquamarine(3),
    Azure(4),
    Beige(5),
    Bisque(6),
    /**
     * Black is the eighth named entry and so holds 7. The same counting holds for every named
     * entry: its code is its position among the named colors minus one.
     */
    Black(7),
    BlanchedAlmond(8),
    Blue(9),
    BlueViolet(10),
    Brown(11),
    BurlyWood(12),
    CadetBlue(13),
    Chartreuse(14),
    Chocolate(15),
    Coral(16),
    CornflowerBlue(17),
    Cornsilk(18),
    Crimson(19),
    Cyan(20),
    DarkBlue(21),
    DarkCyan(22),
    DarkGoldenRod(23),
    DarkGray(24),
    DarkGreen(25),
    DarkKhaki(26),
    DarkMagenta(27),
    DarkOliveGreen(28),
    DarkOrange(29),
    DarkOrchid(30),
    DarkRed(31),
    DarkSalmon(32),
    DarkSeaGreen(33),
    DarkSlateBlue(34),
    DarkSlateGray(35),
    DarkTurquoise(36),
    DarkViolet(37),
    DeepPink(38),
    DeepSkyBlue(39),
    DimGray(40),
    DodgerBlue(41),
    FireBrick(42),
    FloralWhite(43),
    ForestGreen(44),
    Fuchsia(45),
    Gainsboro(46),
    GhostWhite(47),
    Gold(48),
    GoldenRod(49),
    Gray(50),
    Green(51),
    GreenYellow(52),
    HoneyDew(53),
    HotPink(54),
    IndianRed(55),
    Indigo(56),
    Ivory(57),
    Khaki(58),
    Lavender(59),
    LavenderBlush(60),
    LawnGreen(61),
    LemonChiffon(62),
    LightBlue(63),
    LightCoral(64),
    LightCyan(65),
    LightGoldenRodYellow(66),
    LightGray(67),
    LightGreen(68),
    LightPink(69),
    LightSalmon(70),
    LightSeaGreen(71),
    LightSkyBlue(72),
    LightSlateGray(73),
    LightSteelBlue(74),
    LightYellow(75),
    Lime(76),
    LimeGreen(77),
    Linen(78),
    Magenta(79),
    Maroon(80),
    MediumAquaMarine(81),
    MediumBlue(82),
    MediumOrchid(83),
    MediumPurple(84),
    MediumSeaGreen(85),
    MediumSlateBlue(86),
    MediumSpringGreen(87),
    MediumTurquoise(88),
    MediumVioletRed(89),
    MidnightBlue(90),
    MintCream(91),
    MistyRose(92),
    Moccasin(93),
    NavajoWhite(94),
    Navy(95),
    OldLace(96),
    Olive(97),
    OliveDrab(98),
    Orange(99),
    OrangeRed(100),
    Orchid(101),
    PaleGoldenRod(102),
    PaleGreen(103),
    PaleTurquoise(104),
    PaleVioletRed(105),
    PapayaWhip(106),
    PeachPuff(107),
    Peru(108),
    Pink(109),
    Plum(110),
    PowderBlue(111),
    Purple(112),
    RebeccaPurple(113),
    Red(114),
    RosyBrown(115),
    RoyalBlue(116),
    SaddleBrown(117),
    Salmon(118),
    SandyBrown(119),
    SeaGreen(120),
    SeaShell(121),
    Sienna(122),
    Silver(123),
    SkyBlue(124),
    SlateBlue(125),
    SlateGray(126),
    Snow(127),
    SpringGreen(128),
    SteelBlue(129),
    Tan(130),
    Teal(131),
    Thistle(132),
    Tomato(133),
    Turquoise(134),
    Violet(135),
    Wheat(136),
    White(137),
    WhiteSmoke(138),
    Yellow(139),
    /**
     * YellowGreen closes the named colors, so codes 0 to 140 are the only ones that decode to a
     * named color.
     */
    YellowGreen(140),
    /**
     * Reserved141 through Reserved254 fill every code between the last named color and None.
     * parseInt therefore maps each of 141 to 254 to its own Reserved constant rather than to
     * Unknown, and a caller that wants to treat these codes alike must test for them itself.
     */
    Reserved141(141),
    Reserved142(142),
    Reserved143(143),
    Reserved144(144),
    Reserved145(145),
    Reserved146(146),
    Reserved147(147),
    Reserved148(148),
    Reserved149(149),
    Reserved150(150),
    Reserved151(151),
    Reserved152(152),
    Reserved153(153),
    Reserved154(154),
    Reserved155(155),
    Reserved156(156),
    Reserved157(157),
    Reserved158(158),
    Reserved159(159),
    Reserved160(160),
    Reserved161(161),
    Reserved162(162),
    Reserved163(163),
    Reserved164(164),
    Reserved165(165),
    Reserved166(166),
    Reserved167(167),
    Reserved168(168),
    Reserved169(169),
    Reserved170(170),
    Reserved171(171),
    Reserved172(172),
    Reserved173(173),
    Reserved174(174),
    Reserved175(175),
    Reserved176(176),
    Reserved177(177),
    Reserved178(178),
    Reserved179(179),
    Reserved180(180),
    Reserved181(181),
    Reserved182(182),
    Reserved183(183),
    Reserved184(184),
    Reserved185(185),
    Reserved186(186),
    Reserved187(187),
    Reserved188(188),
    Reserved189(189),
    Reserved190(190),
    Reserved191(191),
    Reserved192(192),
    Reserved193(193),
    Reserved194(194),
    Reserved195(195),
    Reserved196(196),
    Reserved197(197),
    Reserved198(198),
    Reserved199(199),
    Reserved200(200),
    Reserved201(201),
    Reserved202(202),
    Reserved203(203),
    Reserved204(204),
    Reserved205(205),
    Reserved206(206),
    Reserved207(207),
    Reserved208(208),
    Reserved209(209),
    Reserved210(210),
    Reserved211(211),
    Reserved212(212),
    Reserved213(213),
    Reserved214(214),
    Reserved215(215),
    Reserved216(216),
    Reserved217(217),
    Reserved218(218),
    Reserved219(219),
    Reserved220(220),
    Reserved221(221),
    Reserved222(222),
    Reserved223(223),
    Reserved224(224),
    Reserved225(225),
    Reserved226(226),
    Reserved227(227),
    Reserved228(228),
    Reserved229(229),
    Reserved230(230),
    Reserved231(231),
    Reserved232(232),
    Reserved233(233),
    Reserved234(234),
    Reserved235(235),
    Reserved236(236),
    Reserved237(237),
    Reserved238(238),
    Reserved239(239),
    Reserved240(240),
    Reserved241(241),
    Reserved242(242),
    Reserved243(243),
    Reserved244(244),
    Reserved245(245),
    Reserved246(246),
    Reserved247(247),
    Reserved248(248),
    Reserved249(249),
    Reserved250(250),
    Reserved251(251),
    Reserved252(252),
    Reserved253(253),
    Reserved254(254),
    /**
     * None takes 255, the top of the range. With Unknown at -1, the code of every constant other
     * than Unknown lies in 0 to 255.
     */
    None(255),
    ;

    /**
     * Set once by the constructor and only read afterwards. This is the code that callers exchange
     * with getValue and parseInt, distinct from ordinal(), which is always one higher.
     */
    private int _value;

    /**
     * Enum constructors are private by language rule, so the codes written in the constant list
     * above are the only values this field ever holds.
     */
    private PreferredToolColorIndex(int value) {
        this._value = value;
    }

    /**
     * Returns the stored code: Blue gives 9 and Unknown gives -1. For every constant,
     * parseInt(getValue()) returns that same constant, which is the round trip a serialized code
     * relies on.
     */
    public int getValue() {
        return this._value;
    }

    //
    // Parse methods
    //

    public static PreferredToolColorIndex parseInt(int value) {
        // The switch covers exactly the codes 0 to 255, one case each, and never reads _value. It
        // agrees with the declarations only because each case was written to match them. For
        // example, parseInt(114) returns Red, while parseInt(256) and parseInt(-5) fall through to
        // default and return Unknown. Because Unknown's code is -1, decoding an out-of-range
        // integer and encoding the result again gives -1, not the input.
        switch (value) {
            // Each case label here must equal the code declared for the constant it returns.
            // Neither the compiler nor the runtime checks one side against the other, so a
            // mismatch would quietly break the round trip for that constant only.
            case 0: return AliceBlue;
            case 1: return AntiqueWhite;
            case 2: return Aqua;
            case 3: return Aquamarine;
            case 4: return Azure;
            case 5: return Beige;
            case 6: return Bisque;
            case 7: return Black;
            case 8: return BlanchedAlmond;
            case 9: return Blue;
            case 10: return BlueViolet;
            case 11: return Brown;
            case 12: return BurlyWood;
            case 13: return CadetBlue;
            case 14: return Chartreuse;
            case 15: return Chocolate;
            case 16: return Coral;
            case 17: return CornflowerBlue;
            case 18: return Cornsilk;
            case 19: return Crimson;
            case 20: return Cyan;
            case 21: return DarkBlue;
            case 22: return DarkCyan;
            case 23: return DarkGoldenRod;
            case 24: return DarkGray;
            case 25: return DarkGreen;
            case 26: return DarkKhaki;
            case 27: return DarkMagenta;
            case 28: return DarkOliveGreen;
            case 29: return DarkOrange;
            case 30: return DarkOrchid;
            case 31: return DarkRed;
            case 32: return DarkSalmon;
            case 33: return DarkSeaGreen;
            case 34: return DarkSlateBlue;
            case 35: return DarkSlateGray;
            case 36: return DarkTurquoise;
            case 37: return DarkViolet;
            case 38: return DeepPink;
            case 39: return DeepSkyBlue;
            case 40: return DimGray;
            case 41: return DodgerBlue;
            case 42: return FireBrick;
            case 43: return FloralWhite;
            case 44: return ForestGreen;
            case 45: return Fuchsia;
            case 46: return Gainsboro;
            case 47: return GhostWhite;
            case 48: return Gold;
            case 49: return GoldenRod;
            case 50: return Gray;
            case 51: return Green;
            case 52: return GreenYellow;
            case 53: return HoneyDew;
            case 54: return HotPink;
            case 55: return IndianRed;
            case 56: return Indigo;
            case 57: return Ivory;
            case 58: return Khaki;
            case 59: return Lavender;
            case 60: return LavenderBlush;
            case 61: return LawnGreen;
            case 62: return LemonChiffon;
            case 63: return LightBlue;
            case 64: return LightCoral;
            case 65: return LightCyan;
            case 66: return LightGoldenRodYellow;
            case 67: return LightGray;
            case 68: return LightGreen;
            case 69: return LightPink;
            case 70: return LightSalmon;
            case 71: return LightSeaGreen;
            case 72: return LightSkyBlue;
            case 73: return LightSlateGray;
            case 74: return LightSteelBlue;
            case 75: return LightYellow;
            case 76: return Lime;
            case 77: return LimeGreen;
            case 78: return Linen;
            case 79: return Magenta;
            case 80: return Maroon;
            case 81: return MediumAquaMarine;
            case 82: return MediumBlue;
            case 83: return MediumOrchid;
            case 84: return MediumPurple;
            case 85: return MediumSeaGreen;
            case 86: return MediumSlateBlue;
            case 87: return MediumSpringGreen;
            case 88: return MediumTurquoise;
            case 89: return MediumVioletRed;
            case 90: return MidnightBlue;
            case 91: return MintCream;
            case 92: return MistyRose;
            case 93: return Moccasin;
            case 94: return NavajoWhite;
            case 95: return Navy;
            case 96: return OldLace;
            case 97: return Olive;
            case 98: return OliveDrab;
            case 99: return Orange;
            case 100: return OrangeRed;
            case 101: return Orchid;
            case 102: return PaleGoldenRod;
            case 103: return PaleGreen;
            case 104: return PaleTurquoise;
            case 105: return PaleVioletRed;
            case 106: return PapayaWhip;
            case 107: return PeachPuff;
            case 108: return Peru;
            case 109: return Pink;
            case 110: return Plum;
            case 111: return PowderBlue;
            case 112: return Purple;
            case 113: return RebeccaPurple;
            // Red is declared with 114 above, and this case is what makes parseInt(Red.getValue())
            // return Red.
            case 114: return Red;
            case 115: return RosyBrown;
            case 116: return RoyalBlue;
            case 117: return SaddleBrown;
            case 118: return Salmon;
            case 119: return SandyBrown;
            case 120: return SeaGreen;
            case 121: return SeaShell;
            case 122: return Sienna;
            case 123: return Silver;
            case 124: return SkyBlue;
            case 125: return SlateBlue;
            case 126: return SlateGray;
            case 127: return Snow;
            case 128: return SpringGreen;
            case 129: return SteelBlue;
            case 130: return Tan;
            case 131: return Teal;
            case 132: return Thistle;
            case 133: return Tomato;
            case 134: return Turquoise;
            case 135: return Violet;
            case 136: return Wheat;
            case 137: return White;
            case 138: return WhiteSmoke;
            case 139: return Yellow;
            case 140: return YellowGreen;
            // From here through 254 each case returns the Reserved constant whose name carries the
            // same number as its code.
            case 141: return Reserved141;
            case 142: return Reserved142;
            case 143: return Reserved143;
            case 144: return Reserved144;
            case 145: return Reserved145;
            case 146: return Reserved146;
            case 147: return Reserved147;
            case 148: return Reserved148;
            case 149: return Reserved149;
            case 150: return Reserved150;
            case 151: return Reserved151;
            case 152: return Reserved152;
            case 153: return Reserved153;
            case 154: return Reserved154;
            case 155: return Reserved155;
            case 156: return Reserved156;
            case 157: return Reserved157;
            case 158: return Reserved158;
            case 159: return Reserved159;
            case 160: return Reserved160;
            case 161: return Reserved161;
            case 162: return Reserved162;
            case 163: return Reserved163;
            case 164: return Reserved164;
            case 165: return Reserved165;
            case 166: return Reserved166;
            case 167: return Reserved167;
            case 168: return Reserved168;
            case 169: return Reserved169;
            case 170: return Reserved170;
            case 171: return Reserved171;
            case 172: return Reserved172;
            case 173: return Reserved173;
            case 174: return Reserved174;
            case 175: return Reserved175;
            case 176: return Reserved176;
            case 177: return Reserved177;
            case 178: return Reserved178;
            case 179: return Reserved179;
            case 180: return Reserved180;
            case 181: return Reserved181;
            case 182: return Reserved182;
            case 183: return Reserved183;
            case 184: return Reserved184;
            case 185: return Reserved185;
            case 186: return Reserved186;
            case 187: return Reserved187;
            case 188: return Reserved188;
            case 189: return Reserved189;
            case 190: return Reserved190;
            case 191: return Reserved191;
            case 192: return Reserved192;
            case 193: return Reserved193;
            case 194: return Reserved194;
            case 195: return Reserved195;
            case 196: return Reserved196;
            case 197: return Reserved197;
            case 198: return Reserved198;
            case 199: return Reserved199;
            case 200: return Reserved200;
            case 201: return Reserved201;
            case 202: return Reserved202;
            case 203: return Reserved203;
            case 204: return Reserved204;
            case 205: return Reserved205;
            case 206: return Reserved206;
            case 207: return Reserved207;
            case 208: return Reserved208;
            case 209: return Reserved209;
            case 210: return Reserved210;
            case 211: return Reserved211;
            case 212: return Reserved212;
            case 213: return Reserved213;
            case 214: return Reserved214;
            case 215: return Reserved215;
            case 216: return Reserved216;
            case 217: return Reserved217;
            case 218: return Reserved218;
            case 219: return Reserved219;
            case 220: return Reserved220;
            case 221: return Reserved221;
            case 222: return Reserved222;
            case 223: return Reserved223;
            case 224: return Reserved224;
            case 225: return Reserved225;
            case 226: return Reserved226;
            case 227: return Reserved227;
            case 228: return Reserved228;
            case 229: return Reserved229;
            case 230: return Reserved230;
            case 231: return Reserved231;
            case 232: return Reserved232;
            case 233: return Reserved233;
            case 234: return Reserved234;
            case 235: return Reserved235;
            case 236: return Reserved236;
            case 237: return Reserved237;
            case 238: return Reserved238;
            case 239: return Reserved239;
            case 240: return Reserved240;
            case 241: return Reserved241;
            case 242: return Reserved242;
            case 243: return Reserved243;
            case 244: return Reserved244;
            case 245: return Reserved245;
            case 246: return Reserved246;
            case 247: return Reserved247;
            case 248: return Reserved248;
            case 249: return Reserved249;
            case 250: return Reserved250;
            case 251: return Reserved251;
            case 252: return Reserved252;
            case 253: return Reserved253;
            case 254: return Reserved254;
            // 255 has its own constant, so the top code never reaches the default branch.
            case 255: return None;
            // Default catches every int without a case, -1 and all values below zero or above 255
            // included, which is why Unknown needs no case of its own.
            default: return Unknown;
        }
    }
}
