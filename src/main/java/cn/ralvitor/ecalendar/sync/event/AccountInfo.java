/*
 * Holds one account name, set by the constructor into a public mutable field.
 */
package cn.ralvitor.ecalendar.sync.event;

public class AccountInfo{

	public String accountName;


	public AccountInfo(String accountName){
		this.accountName = accountName;
	}


}
