/*
 * Builds a LIU_YAO protobuf request from a Hexagram, a contact and a question-type number, and
 * parses the reply into a TrigramResult that carries only the start and end times. buildRequest
 * reads the contact's gender, time, name and optional city when it is called, so the contact must
 * be filled in by then.
 */
package com.quasalio.divination.cesuan.detail.trigram;

import com.google.protobuf.GeneratedMessageLite;
import com.quasalio.divination.cesuan.detail.Hexagram;
import com.quasalio.divination.contacts.Contacts;
import com.quasalio.divination.job.Server;
import com.quasalio.divination.job.ServerJob;
import com.quasalio.divination.pb.Baiyuan;
import com.quasalio.util.AppLogger;

import java.io.IOException;
import java.io.InputStream;

public class LiuYaoJob extends ServerJob {
    private Hexagram gua;
    private Contacts contacts;
    private Baiyuan.QType questionType;

    public LiuYaoJob(Hexagram gua, Contacts contacts, int qt) {
        super(Server.Service.LIU_YAO);
        this.gua = gua;
        this.contacts = contacts;
        // forNumber returns null for numbers the QType enum does not define, so any unknown qt
        // falls back to TREASURE.
        this.questionType = Baiyuan.QType.forNumber(qt);
        if (this.questionType == null) {
            this.questionType = Baiyuan.QType.TREASURE;
        }
    }

    @Override
    protected Object parseResponse(InputStream respContent) throws IOException {
        Baiyuan.LiuYaoResponse result = Baiyuan.LiuYaoResponse.parseFrom(respContent);
        AppLogger.debug("LiuYaoResponse: " + result);
        // A reply without a result message gives null.
        if (result == null || !result.hasResult()) {
            return null;
        }

        TrigramResult unit = new TrigramResult();
        unit.fillFromLiuYao(result);
        return unit;
    }

    @Override
    protected GeneratedMessageLite.Builder buildRequest() {
        // Only gender 1 maps to MALE; every other value, including 0, is sent as FEMALE.
        Baiyuan.EnumGender gender = contacts.getGender() == 1 ? Baiyuan.EnumGender.MALE : Baiyuan.EnumGender.FEMALE;
        Baiyuan.LiuYaoRequest.Builder builder = Baiyuan.LiuYaoRequest.newBuilder()
                .setTime(contacts.getTime())
                .setGenderValue(gender.getNumber())
                .setGender(gender)
                .setName(contacts.getName())
                .setLiuYaoType(Baiyuan.EnumLiuYaoType.COILS)
                .setQType(questionType)
                .setGua(String.valueOf(0xFFF & gua.bits));
        // City code and name are optional; without a city neither field is set.
        if (contacts.getCity() != null) {
            builder.setCityCode(contacts.getCity().getDeepestCode());
            builder.setCityName(contacts.getCity().getFullName());
        }

        return builder;
    }
}
