package com.zennora.dataControllers;

import android.content.Context;

import com.zennora.models.ProviderLoginInfo;

import java.util.List;

public class ProviderServiceController {

    public static ProviderServiceController getInstance(Context context) {
        throw new UnsupportedOperationException("C");
    }

    public void getProviderList(DataControllerCallback<List<ProviderLoginInfo>> callback) {
        throw new UnsupportedOperationException("C");
    }
}
