/*
 * Holds a fixed list of domain names in a public static array that any class can read or replace.
 */
package cn.ralvitor.ecalendar.common.customviews;

public class WebDomains {
	
	public static String[] domains = new String[] { "site-one.example", "site-two.example", "site-three.example",
			"site-four.example", "site-five.example", "site-six.example", "site-seven.example", "site-eight.example" ,"site-nine.example"};
}
