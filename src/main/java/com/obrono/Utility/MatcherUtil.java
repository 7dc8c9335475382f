package com.obrono.Utility;

public class MatcherUtil {

        public static boolean isPhotoPath(String sUri){

                boolean isValid = false;

            /*Schema ID of photo path is 50 and  the URI could be like this 1/50 against this expression ^\d/50(/{1}.*)* */
            String regex = "^\\d/50(/{1}.*)*";
            isValid = sUri.matches(regex);
            return isValid;
        }

        public static boolean isSmartAppPath(String sUri){

            boolean isValid = false;

        /*Schema ID of smart apps path is 90 */
            String smartAppsregex = "^\\d/90(/{1}.*)*";
            isValid = sUri.matches(smartAppsregex);
            return isValid;
        }

        public static boolean isPhotoPathNotRoot(String sUri){

            boolean isValid = false;

        /*Schema ID of photo path is 50 and  if uri is not the root path */
            String regex2 = "^\\d/50/.+";
            isValid = sUri.matches(regex2);

            return isValid;
        }

}
