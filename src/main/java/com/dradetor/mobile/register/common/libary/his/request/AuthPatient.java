package com.dradetor.mobile.register.common.libary.his.request;

import com.dradetor.mobile.register.common.libary.his.data.AuthPatientItem;
import com.dradetor.mobile.register.common.libary.his.data.RegPatientItem;

/**
 * Asks the HIS whether it knows the patient with this ID and birth date.
 */
public class AuthPatient {

    public interface Callback {
        /**
         * ok is false when the request itself failed.
         */
        void result(boolean ok, AuthPatientItem item);
    }

    public static void auth(RegPatientItem patient, final Callback callback) {
        HISRequest.request("authPatientAPI", HISRequest.patientForm(patient), AuthPatientItem.class,
                new HISRequest.Callback<AuthPatientItem>() {
                    @Override
                    public void result(AuthPatientItem answer) {
                        callback.result(answer != null, answer);
                    }
                });
    }
}
