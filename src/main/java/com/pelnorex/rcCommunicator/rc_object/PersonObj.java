/*
 * Holds one contact-list entry, which may be an individual, a group or another PersonTypeEnum
 * type, as a serializable set of fields with getters and setters. String fields start as empty
 * strings and every flag except notifications starts false, so unset values read as blank rather
 * than null. mergeNewUser copies the non-empty parts of a fetched UserObj into an existing entry
 * and leaves its other fields as they were. The nested comparator sorts groups ahead of other
 * types. Within one type it puts registered individuals or writable groups first and then orders
 * by name.
 */
package com.pelnorex.rcCommunicator.rc_object;

import com.pelnorex.rcCommunicator.enums.PersonTypeEnum;

import java.io.Serializable;
import java.util.Comparator;
import java.util.Date;

/**
 * @category This class stores the person info
 */
public class PersonObj implements Serializable{

	public static final String TYPE_STRING_INDIVIDUAL="contact";
	public static final String TYPE_STRING_GROUP="group";
	public static final String TYPE_STRING_CUSTOMER="customer";
	
	/**
	 * Codes for where the entry came from, kept in _source; a new object starts with
	 * SOURCE_DEFAULT_CONTACT.
	 */
	public static final short SOURCE_ADDRESS_BOOK=0;
	public static final short SOURCE_DEFAULT_CONTACT=1;
	public static final short SOURCE_CUSTOM_ADD=2;
	
	/**
	 * An entry counts as an individual until setType changes it, and the type also decides its
	 * place in the comparator.
	 */
	private PersonTypeEnum _type =PersonTypeEnum.TYPE_INDIVIDUAL;
	private Date _date;
	private String _chinName="";
	private String _lastName="";
	private String _description="";
	private String _name="";
	private String _contactID="";
	private String _email="";
	private String teamPhone="";
	/**
	 * Note: mobile phone is "_phone", while office phone is  "teamPhone"
	 */
	private String _phone="";
	private boolean _isRegistered=false;
	private String _userID="";
	private short _source=SOURCE_DEFAULT_CONTACT;
	private int _noOfUnreadMsg=0;
	private boolean _isBlockable=false;
	private String _rcBranchCode="";
	private String _founder="";
	private boolean _isOpenToPublic=false;
	private boolean _isUserAllowAdmin=false;
	private boolean _isUserAllowWrite=false;
	private boolean _isUserAllowRead=false;
	private boolean _isUserAllowCopy=false;
	private boolean _isCorpGroup=false;
	private int _noOfGroupMember=0;
	/**
	 * Notifications start on, unlike every other flag in this class, which starts false.
	 */
	private boolean _isNotificationOn =true;
	private String _draftMsg="";
	private boolean _isCustomVibrate =false;
	private boolean _isCustomSound =false;
	private String _districtName="";
	private String _areaName="";
	
	public void setTeamPhone(String phone) {
		teamPhone = phone;
	}
	
	public void setRcBranchCode(String code){
		_rcBranchCode=code;
	}
	public String getRcBranchCode(){
		return _rcBranchCode;
	}
	
	public void setChinName(String chinName){
		_chinName=chinName;
	}
	
	public String getChinName(){
		return _chinName;
	}
	
	public String getLastName(){
		return _lastName;
	}
	
	public void setLastName(String lastName){
		// The String copy constructor throws NullPointerException on null, so unlike the plain
		// setters this one needs a non-null argument.
		_lastName=new String(lastName);
	}
	
	public Date getDate(){
		return _date;
	}
	
	public void setDate(Date date){
		// Stores a clone, so later changes to the caller's Date object do not alter this entry; a
		// null date throws NullPointerException.
		_date=(Date)date.clone();
	}
	
	public PersonTypeEnum getType() {
		return _type;
	}

	public void setType(PersonTypeEnum type) {
		this._type = type;
	}
	
	public void setDescription(String desc){
		_description=desc;
	}
	
	public String getDescription(){
		return _description;
	}
	
	public void setName(String name){
		_name=name;
	}
	
	public String getName(){
		return _name;
	}
	
	public String getContactID(){
		return _contactID;
	}
	
	public void setContactID(String id){
		_contactID=id;
	}
	
	public String getEmail(){
		return _email;
	}
	
	public void setEmail(String email){
		this._email=email;
	}
	
	/**
	 * Get the office phone number, or "-" if none is set
	 */
	public String getTeamPhone(){
		// Both null and an empty string count as unset.
		if (teamPhone!= null && !teamPhone.isEmpty()) {
			return teamPhone;
		} else {
			return "-";
		}
	}
	
	/**Get the mobile phone number
	 */
	public String getPhone(){
		return _phone;
	}

	public void setPhone(String phone){
		_phone=phone;
	}
	
	public boolean getIsRegistered(){
		return _isRegistered;
	}
	
	public void setUserID(String id){
		_userID=id;
	}

	public String getUserID(){
		return _userID;
	}
	
	public void setGroupOwner(String owner){
		_founder=owner;
	}
	
	public String getGroupOwner(){
		return _founder;
	}
	
	public void setIsRegistered(boolean isRegistered){
		_isRegistered=isRegistered;
	}
	
	public void setIsOpenToPublic(boolean isOpenToPublic){
		_isOpenToPublic=isOpenToPublic;
	}
	
	public boolean getIsOpenToPublic(){
		return _isOpenToPublic;
	}
	
	public short getSource(){
		return _source;
	}
	
	public void setSource(short source){
		_source=source;
	}
	
	public void setNoOfUnreadMsg(int no){
		_noOfUnreadMsg=no;
	}
	
	public int getNoOfUnreadMsg(){
		return _noOfUnreadMsg;
	}
	
	public void setIsBlockable(boolean isBlockable){
		_isBlockable=isBlockable;
	}

	public boolean getIsBlockable(){
		return _isBlockable;
	}
	
	public boolean getIsUserAllowAdmin() {
		return _isUserAllowAdmin;
	}
	
	public void setIsUserAllowAdmin(boolean allowAdmin) {
		_isUserAllowAdmin=allowAdmin;
	}
	
	public boolean getIsUserAllowWrite() {
		return _isUserAllowWrite;
	}
	
	public void setIsUserAllowWrite(boolean allowWrite) {
		 _isUserAllowWrite=allowWrite;
	}
	
	public boolean getIsUserAllowRead() {
		return _isUserAllowRead;
	}
	
	public void setIsUserAllowRead(boolean allowRead) {
		_isUserAllowRead=allowRead;
	}
	
	public boolean getIsUserAllowCopy() {
		return _isUserAllowCopy;
	}
	
	public void setIsUserAllowCopy(boolean allowCopy) {
		_isUserAllowCopy=allowCopy;
	}
	
	public void setIsCorpGroup(boolean isCorpGroup){
		_isCorpGroup=isCorpGroup;
	}
	
	public boolean getIsCorpGroup() {
		return _isCorpGroup;
	}
	
	public void setNoOfGroupMember(int no) {
		_noOfGroupMember=no;
	}
	
	public int getNoOfGroupMember(){
		return _noOfGroupMember;
	}

	public void setDraftMsg(String draft){
		_draftMsg=draft;
	}
	
	public String getDraftMsg(){
		return _draftMsg;
	}
	
	public void setIsNotificationOn(boolean isOn) {
		_isNotificationOn=isOn;
	}
	
	public boolean getIsNotificationOn() {
		return _isNotificationOn;
	}
	
	public void setCustomVibrate(Boolean isVibrate) {
		// The Boolean argument is unboxed into the primitive field, so passing null throws
		// NullPointerException.
		_isCustomVibrate=isVibrate;
	}
	
	public boolean getCustomVibrate() {
		return _isCustomVibrate;
	}
	
	public void setCustomSound(Boolean isSound) {
		// Unboxed the same way as setCustomVibrate, so null is not accepted.
		_isCustomSound=isSound;
	}
	
	public boolean getCustomSound() {
		return _isCustomSound;
	}

	public void setDistrictName(String districtName) {
		_districtName=districtName;
	}
	public String getDistrictName(){
		return _districtName;
	}
	
	public void setAreaName(String areaName) {
		_areaName=areaName;
	}
	
	public String getAreaName(){
		return _areaName;
	}
	
	/**
	 * Merge the New user info to the current user
	 * @param newUser
	 */
	public void mergeNewUser(UserObj newUser) {
		// Each field is copied only when the incoming value is non-null and non-empty, so blanks
		// in a partial lookup never erase data already held; userId, type and the flags are not
		// touched.
		if (newUser.teamPhone != null && !newUser.teamPhone.isEmpty()) {
			setTeamPhone(newUser.teamPhone);
		}
		if (newUser.otherName != null && !newUser.otherName.isEmpty()) {
			// The entry's display name comes from otherName, not from firstName.
			setName(newUser.otherName);
		}
		if (newUser.lastName != null && !newUser.lastName.isEmpty()) {
			setLastName(newUser.lastName);
		}
		if (newUser.chineseName != null && !newUser.chineseName.isEmpty()) {
			setChinName(newUser.chineseName);
		}
		// The description joins team name and Chinese title with one space and uses an empty
		// string for a missing part: teamName "Sales" with no title gives "Sales ", and a title
		// alone gets a leading space.
		if ((newUser.teamName != null && !newUser.teamName.isEmpty()) || (newUser.chineseTitle != null && !newUser.chineseTitle.isEmpty())) {
			setDescription( (newUser.teamName != null && !newUser.teamName.isEmpty() ? newUser.teamName : "") + " " +
							(newUser.chineseTitle != null && !newUser.chineseTitle.isEmpty() ? newUser.chineseTitle : ""));
		}
		if (newUser.teamCode != null && !newUser.teamCode.isEmpty()) {
			setRcBranchCode(newUser.teamCode);
		}
		if (newUser.email != null && !newUser.email.isEmpty()) {
			setEmail(newUser.email);
		}
		// The mobile number goes to _phone; the office number was already taken from teamPhone
		// above.
		if (newUser.mobile != null && !newUser.mobile.isEmpty()) {
			setPhone(newUser.mobile);
		}
		
	}
	
	/**
	 * A negative result puts person1 first. Two entries of the same type are split first by a
	 * status flag and then by name; entries of different types are split by type alone, never by
	 * name.
	 */
	public static class PersonObjComparator implements Comparator<PersonObj> {
		@Override
		public int compare(PersonObj person1, PersonObj person2) {
			
			if (person1.getType() == person2.getType()) {
				// Registered individuals sort ahead of unregistered ones: if only person2 is
				// registered the result is 1, so person2 comes first. Equal status falls back to a
				// case-sensitive String.compareTo on the names.
				if (person2.getType() == PersonTypeEnum.TYPE_INDIVIDUAL) {
					if (person1.getIsRegistered() == person2.getIsRegistered()) {
						return person1.getName().compareTo(person2.getName());
					} else if (person2.getIsRegistered()) {
						return 1;
					} else
						return -1;
				} else if (person2.getType() == PersonTypeEnum.TYPE_GROUP){
					// Groups the user may write to sort ahead of read-only ones, using the same 1
					// and -1 scheme; equal permission falls back to name order.
					if (person1.getIsUserAllowWrite() == person2.getIsUserAllowWrite()) {
						return person1.getName().compareTo(person2.getName());
					} else if (person2.getIsUserAllowWrite()) {
						return 1;
					} else 
						return -1;
				} else {
					// Any other shared type is ordered by name alone, with no status check.
					return (person1.getName().compareTo(person2.getName()));
				}
			}
			//types differ and person2 is the group
			else if (person2.getType() == PersonTypeEnum.TYPE_GROUP){
				// When the types differ and neither is a group, the enum declaration order of the
				// types decides, whichever argument comes first.
				return 1;
			} 
			//types differ and person1 is the group
			else if (person1.getType() == PersonTypeEnum.TYPE_GROUP) {
				return -1;
			}
			//types differ and neither is the group
			else {
				return person1.getType().compareTo(person2.getType());
			}
		}
	}
	
}
