/*
 * Product summary with inner and outer URLs, title and picture, plus price and discount price as
 * doubles.
 */
package cn.ralvitor.ecalendar.bean.gson;

public class ProductInfoBean {

    public String inner_url = "";
    public String outer_url = "";
    public String title = "";
    public String pic = "";
    public double discount_price;
    public double price;
}
