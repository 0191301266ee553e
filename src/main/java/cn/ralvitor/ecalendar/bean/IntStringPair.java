/*
 * Pairs an integer code with its text, both given to the constructor.
 */
package cn.ralvitor.ecalendar.bean;

public class IntStringPair {
    public int code = -1;
    public String text="";

    public IntStringPair(int code, String text){
        this.code = code;
        this.text = text;
    }
}
