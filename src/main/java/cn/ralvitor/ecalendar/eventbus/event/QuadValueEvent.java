/*
 * Event carrying four strings in a fixed order, first to fourth. The constructor fills all four at
 * once, and each value has its own getter and setter for later reading or replacing.
 */
package cn.ralvitor.ecalendar.eventbus.event;

public class QuadValueEvent {
    private String firstValue;
    private String secondValue;
    private String thirdValue;
    private String fourthValue;

    /**
     * Argument order maps straight onto the first through fourth fields, so swapping two arguments
     * silently swaps the values receivers read.
     */
    public QuadValueEvent(String firstValue, String secondValue, String thirdValue, String fourthValue) {
        this.firstValue = firstValue;
        this.secondValue = secondValue;
        this.thirdValue = thirdValue;
        this.fourthValue = fourthValue;
    }

    public String getFirstValue() {
        return firstValue;
    }

    public void setFirstValue(String firstValue) {
        this.firstValue = firstValue;
    }

    public String getSecondValue() {
        return secondValue;
    }

    public void setSecondValue(String secondValue) {
        this.secondValue = secondValue;
    }

    public String getThirdValue() {
        return thirdValue;
    }

    public void setThirdValue(String thirdValue) {
        this.thirdValue = thirdValue;
    }

    public String getFourthValue() {
        return fourthValue;
    }

    public void setFourthValue(String fourthValue) {
        this.fourthValue = fourthValue;
    }
}
