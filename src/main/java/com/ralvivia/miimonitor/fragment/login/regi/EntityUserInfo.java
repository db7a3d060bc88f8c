/*
 * Plain data holder for a registration record: a nested Privacy block of profile and product
 * fields, plus the registration time and password, all as strings.
 */
package com.ralvivia.miimonitor.fragment.login.regi;

public class EntityUserInfo {

	public static class Privacy{

		public String age 			;

		public String country 		;

		public String id			;

		public String postalCode 	;

		public String purchaseDate	;

		public String serialnumber	;

		public String state         ;

		public String stateAbbr 	;

		public String townCity     	;

	}


	public Privacy privacy 					;

	public String registerDatetime          ;

	public String password                  ;

}
