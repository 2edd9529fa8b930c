package com.dradetor.mobile.register.common.libary;

import android.os.Bundle;

/**
 * Implemented by the owner of a fetcher (GetRegisterTable, GetTeamList), which reports its progress
 * through these ids.
 */
public interface GetInternetDataCallBack {
    void getMessageFromSubClass(int idTag);

    void getMessageFromSubClassByBundle(Bundle bundle);
}
