// Stand-in for Google+ (play-services-plus, not served; the service is shut down): the profile of
// the signed-in person, with the members the sign-in screens read.
package com.google.android.gms.plus.model.people;

public interface Person {
    String getId();

    String getDisplayName();

    String getNickname();

    String getBirthday();

    String getCurrentLocation();

    int getGender();

    Image getImage();

    interface Image {
        String getUrl();
    }
}
