/*
 * At process start, creates the country-code helper instance with this context, then starts the
 * repository's asynchronous storage listings, whose setup calls that helper.
 */
package com.lornelix.sa.application;

import android.app.Application;

import com.lornelix.sa.data.documents.FirebaseRepository;
import com.lornelix.sa.utils.CountryCodeHelper;

public class EensaApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        CountryCodeHelper.getInstance(this);
        FirebaseRepository repo=FirebaseRepository.getInstance();
        repo.getFirebaseDirectories(this);
    }
}
