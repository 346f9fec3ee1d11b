/*
 * Server job that sends a contact's profile to the USER_INFO_UPDATE service. buildRequest copies
 * the contact's time, head image, birthday flag, city coordinates, name and gender into an
 * UpdateUserInfoRequest builder. The head image and coordinates are set only when present.
 * parseResponse reads the reply stream as a protobuf message and returns it.
 */
package com.quasalio.divination.mine;

import com.google.protobuf.GeneratedMessageLite;
import com.quasalio.divination.contacts.Contacts;
import com.quasalio.divination.job.Server;
import com.quasalio.divination.job.ServerJob;
import com.quasalio.divination.pb.Baiyuan;

import java.io.IOException;
import java.io.InputStream;

public class UserInfoUpdateRequest extends ServerJob {
    private Contacts contacts;
    public UserInfoUpdateRequest(Contacts contacts){
        super(Server.Service.USER_INFO_UPDATE);
        this.contacts = contacts;
    }

    @Override
    protected GeneratedMessageLite.Builder buildRequest() {
        Baiyuan.UpdateUserInfoRequest.Builder requestBuilder = Baiyuan.UpdateUserInfoRequest.newBuilder();
        requestBuilder.setTime(contacts.getTime());
        // Generated protobuf setters throw NullPointerException on null, so a contact with no
        // head image leaves it unset.
        if (contacts.getHeadImg() != null) {
            requestBuilder.setHeadImg(contacts.getHeadImg());
        }
        requestBuilder.setHasBirthday(contacts.hasBirthday());
        // Longitude and latitude are set only when a city exists; otherwise both keep their
        // protobuf defaults.
        if(contacts.getCity() != null) {
            requestBuilder.setLongitude(contacts.getCity().getLongitude());
            requestBuilder.setLatitude(contacts.getCity().getLatitude());
        }
        requestBuilder.setName(contacts.getName());
        // Gender code 1 maps to MALE; every other value, including 0, maps to FEMALE.
        requestBuilder.setGender(contacts.getGender() == 1? Baiyuan.EnumGender.MALE : Baiyuan.EnumGender.FEMALE);
        return requestBuilder;
    }

    @Override
    protected Object parseResponse(InputStream inputStream) throws IOException {
        Baiyuan.DeleteOrderResponse response = Baiyuan.DeleteOrderResponse.parseFrom(inputStream);
        if(response != null){
            return response;
        }
        return null;
    }
}
