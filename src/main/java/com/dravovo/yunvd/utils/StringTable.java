/*
 * Provides 133 fixed-index accessors, obtainString0 to obtainString132, each passing its own
 * number to StringPool.get and casting the result to String. No state is kept here; every call
 * goes straight to StringPool. If the entry at an index isn't a String, the cast throws
 * ClassCastException, and a null entry comes back as null. The number in each method's name always
 * matches the index it reads, so a new entry needs a new method with the next index.
 */
package com.dravovo.yunvd.utils;

import ali.StringPool;

// 各方法按索引从字符串池中取出对应的字符串常量
public class StringTable {


    /**
     * Lowest index read by this class.
     */
    public static String obtainString0() {
        return (String) StringPool.get(0);
    }

    public static String obtainString1() {
        return (String) StringPool.get(1);
    }

    public static String obtainString2() {
        return (String) StringPool.get(2);
    }

    public static String obtainString3() {
        return (String) StringPool.get(3);
    }

    public static String obtainString4() {
        return (String) StringPool.get(4);
    }

    public static String obtainString5() {
        return (String) StringPool.get(5);
    }

    public static String obtainString6() {
        return (String) StringPool.get(6);
    }

    public static String obtainString7() {
        return (String) StringPool.get(7);
    }

    public static String obtainString8() {
        return (String) StringPool.get(8);
    }

    public static String obtainString9() {
        return (String) StringPool.get(9);
    }

    public static String obtainString10() {
        return (String) StringPool.get(10);
    }

    public static String obtainString11() {
        return (String) StringPool.get(11);
    }

    public static String obtainString12() {
        return (String) StringPool.get(12);
    }

    public static String obtainString13() {
        return (String) StringPool.get(13);
    }

    public static String obtainString14() {
        return (String) StringPool.get(14);
    }

    public static String obtainString15() {
        return (String) StringPool.get(15);
    }

    public static String obtainString16() {
        return (String) StringPool.get(16);
    }

    public static String obtainString17() {
        return (String) StringPool.get(17);
    }

    public static String obtainString18() {
        return (String) StringPool.get(18);
    }

    public static String obtainString19() {
        return (String) StringPool.get(19);
    }

    public static String obtainString20() {
        return (String) StringPool.get(20);
    }

    public static String obtainString21() {
        return (String) StringPool.get(21);
    }

    public static String obtainString22() {
        return (String) StringPool.get(22);
    }

    public static String obtainString23() {
        return (String) StringPool.get(23);
    }

    public static String obtainString24() {
        return (String) StringPool.get(24);
    }

    public static String obtainString25() {
        return (String) StringPool.get(25);
    }

    public static String obtainString26() {
        return (String) StringPool.get(26);
    }

    public static String obtainString27() {
        return (String) StringPool.get(27);
    }

    public static String obtainString28() {
        return (String) StringPool.get(28);
    }

    public static String obtainString29() {
        return (String) StringPool.get(29);
    }

    public static String obtainString30() {
        return (String) StringPool.get(30);
    }

    public static String obtainString31() {
        return (String) StringPool.get(31);
    }

    public static String obtainString32() {
        return (String) StringPool.get(32);
    }

    public static String obtainString33() {
        return (String) StringPool.get(33);
    }

    public static String obtainString34() {
        return (String) StringPool.get(34);
    }

    public static String obtainString35() {
        return (String) StringPool.get(35);
    }

    public static String obtainString36() {
        return (String) StringPool.get(36);
    }

    public static String obtainString37() {
        return (String) StringPool.get(37);
    }

    public static String obtainString38() {
        return (String) StringPool.get(38);
    }

    public static String obtainString39() {
        return (String) StringPool.get(39);
    }

    public static String obtainString40() {
        return (String) StringPool.get(40);
    }

    public static String obtainString41() {
        return (String) StringPool.get(41);
    }

    public static String obtainString42() {
        return (String) StringPool.get(42);
    }

    public static String obtainString43() {
        return (String) StringPool.get(43);
    }

    public static String obtainString44() {
        return (String) StringPool.get(44);
    }

    public static String obtainString45() {
        return (String) StringPool.get(45);
    }

    public static String obtainString46() {
        return (String) StringPool.get(46);
    }

    public static String obtainString47() {
        return (String) StringPool.get(47);
    }

    public static String obtainString48() {
        return (String) StringPool.get(48);
    }

    public static String obtainString49() {
        return (String) StringPool.get(49);
    }

    public static String obtainString50() {
        return (String) StringPool.get(50);
    }

    public static String obtainString51() {
        return (String) StringPool.get(51);
    }

    public static String obtainString52() {
        return (String) StringPool.get(52);
    }

    public static String obtainString53() {
        return (String) StringPool.get(53);
    }

    public static String obtainString54() {
        return (String) StringPool.get(54);
    }

    public static String obtainString55() {
        return (String) StringPool.get(55);
    }

    public static String obtainString56() {
        return (String) StringPool.get(56);
    }

    public static String obtainString57() {
        return (String) StringPool.get(57);
    }

    public static String obtainString58() {
        return (String) StringPool.get(58);
    }

    public static String obtainString59() {
        return (String) StringPool.get(59);
    }

    public static String obtainString60() {
        return (String) StringPool.get(60);
    }

    public static String obtainString61() {
        return (String) StringPool.get(61);
    }

    public static String obtainString62() {
        return (String) StringPool.get(62);
    }

    public static String obtainString63() {
        return (String) StringPool.get(63);
    }

    public static String obtainString64() {
        return (String) StringPool.get(64);
    }

    public static String obtainString65() {
        return (String) StringPool.get(65);
    }

    public static String obtainString66() {
        return (String) StringPool.get(66);
    }

    public static String obtainString67() {
        return (String) StringPool.get(67);
    }

    public static String obtainString68() {
        return (String) StringPool.get(68);
    }

    public static String obtainString69() {
        return (String) StringPool.get(69);
    }

    public static String obtainString70() {
        return (String) StringPool.get(70);
    }

    public static String obtainString71() {
        return (String) StringPool.get(71);
    }

    public static String obtainString72() {
        return (String) StringPool.get(72);
    }

    public static String obtainString73() {
        return (String) StringPool.get(73);
    }

    public static String obtainString74() {
        return (String) StringPool.get(74);
    }

    public static String obtainString75() {
        return (String) StringPool.get(75);
    }

    public static String obtainString76() {
        return (String) StringPool.get(76);
    }

    public static String obtainString77() {
        return (String) StringPool.get(77);
    }

    public static String obtainString78() {
        return (String) StringPool.get(78);
    }

    public static String obtainString79() {
        return (String) StringPool.get(79);
    }

    public static String obtainString80() {
        return (String) StringPool.get(80);
    }

    public static String obtainString81() {
        return (String) StringPool.get(81);
    }

    public static String obtainString82() {
        return (String) StringPool.get(82);
    }

    public static String obtainString83() {
        return (String) StringPool.get(83);
    }

    public static String obtainString84() {
        return (String) StringPool.get(84);
    }

    public static String obtainString85() {
        return (String) StringPool.get(85);
    }

    public static String obtainString86() {
        return (String) StringPool.get(86);
    }

    public static String obtainString87() {
        return (String) StringPool.get(87);
    }

    public static String obtainString88() {
        return (String) StringPool.get(88);
    }

    public static String obtainString89() {
        return (String) StringPool.get(89);
    }

    public static String obtainString90() {
        return (String) StringPool.get(90);
    }

    public static String obtainString91() {
        return (String) StringPool.get(91);
    }

    public static String obtainString92() {
        return (String) StringPool.get(92);
    }

    public static String obtainString93() {
        return (String) StringPool.get(93);
    }

    public static String obtainString94() {
        return (String) StringPool.get(94);
    }

    public static String obtainString95() {
        return (String) StringPool.get(95);
    }

    public static String obtainString96() {
        return (String) StringPool.get(96);
    }

    public static String obtainString97() {
        return (String) StringPool.get(97);
    }

    public static String obtainString98() {
        return (String) StringPool.get(98);
    }

    public static String obtainString99() {
        return (String) StringPool.get(99);
    }

    public static String obtainString100() {
        return (String) StringPool.get(100);
    }

    public static String obtainString101() {
        return (String) StringPool.get(101);
    }

    public static String obtainString102() {
        return (String) StringPool.get(102);
    }

    public static String obtainString103() {
        return (String) StringPool.get(103);
    }

    public static String obtainString104() {
        return (String) StringPool.get(104);
    }

    public static String obtainString105() {
        return (String) StringPool.get(105);
    }

    public static String obtainString106() {
        return (String) StringPool.get(106);
    }

    public static String obtainString107() {
        return (String) StringPool.get(107);
    }

    public static String obtainString108() {
        return (String) StringPool.get(108);
    }

    public static String obtainString109() {
        return (String) StringPool.get(109);
    }

    public static String obtainString110() {
        return (String) StringPool.get(110);
    }

    public static String obtainString111() {
        return (String) StringPool.get(111);
    }

    public static String obtainString112() {
        return (String) StringPool.get(112);
    }

    public static String obtainString113() {
        return (String) StringPool.get(113);
    }

    public static String obtainString114() {
        return (String) StringPool.get(114);
    }

    public static String obtainString115() {
        return (String) StringPool.get(115);
    }

    public static String obtainString116() {
        return (String) StringPool.get(116);
    }

    public static String obtainString117() {
        return (String) StringPool.get(117);
    }

    public static String obtainString118() {
        return (String) StringPool.get(118);
    }

    public static String obtainString119() {
        return (String) StringPool.get(119);
    }

    public static String obtainString120() {
        return (String) StringPool.get(120);
    }

    public static String obtainString121() {
        return (String) StringPool.get(121);
    }

    public static String obtainString122() {
        return (String) StringPool.get(122);
    }

    public static String obtainString123() {
        return (String) StringPool.get(123);
    }

    public static String obtainString124() {
        return (String) StringPool.get(124);
    }

    public static String obtainString125() {
        return (String) StringPool.get(125);
    }

    public static String obtainString126() {
        return (String) StringPool.get(126);
    }

    public static String obtainString127() {
        return (String) StringPool.get(127);
    }

    public static String obtainString128() {
        return (String) StringPool.get(128);
    }

    public static String obtainString129() {
        return (String) StringPool.get(129);
    }

    public static String obtainString130() {
        return (String) StringPool.get(130);
    }

    public static String obtainString131() {
        return (String) StringPool.get(131);
    }

    /**
     * Highest index read by this class; nothing here reads past 132.
     */
    public static String obtainString132() {
        return (String) StringPool.get(132);
    }

}
