/*
 * Server job for USER_LOGIN. buildRequest sends the login type, the wk id from AccountMgr and the
 * code given to the constructor. parseResponse turns the reply's UserInfo into a Contacts, makes
 * it the current contact, and saves the user id and token. A reply without user info yields null,
 * which LoginActivity treats as failure.
 */
package com.quasalio.divination.mine;

import android.text.TextUtils;

import com.google.protobuf.GeneratedMessageLite;
import com.quasalio.divination.contacts.Contacts;
import com.quasalio.divination.contacts.ContactsStore;
import com.quasalio.divination.db.CityDatabase;
import com.quasalio.divination.job.Server;
import com.quasalio.divination.job.ServerJob;
import com.quasalio.divination.pb.Baiyuan;
import com.quasalio.util.AppLogger;

import java.io.IOException;
import java.io.InputStream;

public class LoginRequest extends ServerJob {
	private String loginCode;
	private Baiyuan.LoginType loginType;

	public LoginRequest(String loginCode, Baiyuan.LoginType loginType) {
		super(Server.Service.USER_LOGIN);
		this.loginCode = loginCode;
		this.loginType = loginType;
	}

	@Override
	protected GeneratedMessageLite.Builder buildRequest() {
		return Baiyuan.UserLoginRequest.newBuilder()
				.setLoginType(loginType)
				.setWkId(AccountMgr.getWkId())
				.setCode(loginCode);
	}

	@Override
	protected Object parseResponse(InputStream inputStream) throws IOException {
		Baiyuan.UserLoginResponse response = Baiyuan.UserLoginResponse.parseFrom(inputStream);
		AppLogger.debug(tag, "loginResponse: " + response);
		if (response == null || !response.hasUserInfo()) {
			return null;
		}
		Baiyuan.UserInfo user = response.getUserInfo();
		AppLogger.debug(tag, "userInfo: " + user);
		Contacts contacts = new Contacts();
		if (user != null) {
			contacts.setHeadImg(user.getHeadImg());
			// MALE maps to 1; any other value, including an unset gender, maps to 0.
			contacts.setGender(user.getGender() == Baiyuan.EnumGender.MALE ? 1 : 0);
			contacts.setHasBirthday(user.getHasBirthday());
			// Birth time is copied only when the server flags a birthday, so a contact without one
			// keeps the default time from Contacts.
			if (user.getHasBirthday()) {
				contacts.setTime(user.getTime());
			}
			contacts.setName(user.getName());
			// The nickname is used only when the name is null or empty.
			if (TextUtils.isEmpty(contacts.getName())) {
				contacts.setName(user.getNickName());
			}
			// Area ids of zero or less count as unset and leave the city unset.
			if (user.getAreaId() > 0) {
				contacts.setCity(CityDatabase.getInstance().findArea(user.getAreaId()));
			}
			// These side effects run during parsing, before any listener hears of success.
			ContactsStore.setCurrentContacts(contacts);
			//save to local
			AccountMgr.saveUserId(user.getUserId());
			AccountMgr.saveToken(user.getToken());
		} else {
			return null;
		}
		return contacts;
	}
}
