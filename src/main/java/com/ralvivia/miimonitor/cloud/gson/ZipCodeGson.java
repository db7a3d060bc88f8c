/*
 * Maps one zip-code lookup record from JSON, with Japanese and English state names, the state
 * abbreviation and the code, onto fields by API key.
 */
package com.ralvivia.miimonitor.cloud.gson;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ZipCodeGson {
	
	// キー一覧
	@Expose 
    @SerializedName("State_JA") 
	public String stateJp;
	@Expose 
    @SerializedName("State_EN") 
	public String state;
	@Expose 
    @SerializedName("ZipCode") 
	public Integer zipCode;
	@Expose 
    @SerializedName("Abbreviations") 
	public String stateAbbr;
	
}
