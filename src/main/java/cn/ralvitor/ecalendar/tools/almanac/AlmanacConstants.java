/*
 * Holds shared, read-only almanac text as single string constants plus fixed-length string arrays
 * that other code reads by index; it has no behaviour of its own.
 */
package cn.ralvitor.ecalendar.tools.almanac;

public class AlmanacConstants {

    public final static String textA = "";
    public final static String textB = "";
    public final static String textC = "";
    public final static String textD = "";
    public final static String textE = "";
    public final static String textF = "";
    public final static String textG = "";
    public final static String textH = "";
    public final static String textI = "";
    public final static String textJ = "";
    public final static String textK = "";
    public final static String textL = "";
    public final static String textM = "";
    public final static String textN = "";
    public final static String textO = "";
    public final static String textP = "";
    public final static String textQ = "";
    public final static String textR = "";
    public final static String textS = "";
    public final static String textT = "";
    public final static String textU = "";

    /**
     * Twelve entries, so any index used to read it must lie in 0 to 11 or Java throws
     * ArrayIndexOutOfBoundsException; listW, listZ and listA have the same length.
     */
    public final static String[] listV = {"", "", "", "",
            "", "", "", "",
            "", "", "",
            ""};

    public final static String[] listW = {"", "", "", "",
            "", "", "", "",
            "", "", "", ""};

    /**
     * Thirty entries, so valid indexes run from 0 to 29.
     */
    public final static String[] listX = {"", "", "", "",
            "", "", "", "",
            "", "", "", "",
            "", "", "", "",
            "", "", "", "",
            "", "", "", "",
            "", "", "", "",
            "", ""};

    /**
     * Ten entries, valid indexes 0 to 9; final fixes only the array reference, so elements here
     * and in the other arrays can still be overwritten at runtime.
     */
    public final static String[] listY = {"", "", "", "",
            "", "", "", "",
            "", ""};

    public final static String[] listZ = {"", "", "", "",
            "", "", "", "",
            "", "", "", ""};

    public final static String[] listA = {"", "", "",
            "", "", "", "",
            "", "", "",
            "", ""};
}
