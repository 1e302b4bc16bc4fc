/*
 * Carries one user record as public fields, the form in which user search results arrive and from
 * which PersonObj.mergeNewUser reads. Every field is a reference type, the boxed Boolean and Long
 * included, so any of them may be null.
 */
package com.pelnorex.rcCommunicator.rc_object;

import java.io.Serializable;
import java.util.HashMap;

public class UserObj implements Serializable{
	public String userId;
	public String employeeNo;
	public String licenseNo;
	public String firstName;		//Given Name
	public String lastName;			//Surname, Last Name
	public String otherName;
	public String displayName;
	public String chineseName;
	public String email;
	public String mobile;
	public String imageUrl;
	public String imageHrUrl;
	public String image172Url;
	public HashMap<String, Object> team;
	public String teamName;
	public String teamCode;
	public String teamPhone;
	public String teamAddress;
	public String chineseTitle;
	public String englishTitle;
	public Boolean isFirstHandOnly;
	public String matchedSuggestion;
	public Long gradeClass;
	public String businessRegion;
}
