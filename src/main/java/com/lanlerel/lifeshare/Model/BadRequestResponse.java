/*
 * Holds a code and message pair, exposed only through plain getters and setters, with no
 * validation.
 */
package com.lanlerel.lifeshare.Model;

public class BadRequestResponse {
	
	 String Code;
	 String Message;
	 
	 public String getCode() {
		return Code;
	}
	 public void setCode(String code) {
		Code = code;
	}
	 public String getMessage() {
		return Message;
	}
	 public void setMessage(String message) {
		Message = message;
	}
	

}
