package com.obrono.intelli;

import android.content.Context;

import com.myapp.base.server_requests.UploadChunkBytesEntity;
import com.obrono.intelli.enumerations.Enumeration;
import com.obrono.intelli.utility.AppUtil;
import com.obrono.intelli.utility.SessionInfoUtils.MachineInfoUtil;
import com.obrono.intelli.utility.SessionInfoUtils.UserInfoUtil;
import com.myapp.base.server_requests.ResponseListener;
import com.myapp.base.server_requests.ServerResponse;
import com.obrono.intelli.zoolz_inteli_apis.BaseZoolzAPIs;
import com.obrono.intelli.zoolz_inteli_apis.DiscoverPageSearch_API;
import com.obrono.intelli.zoolz_inteli_apis.UploadFile_API;

import java.io.ByteArrayInputStream;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Scanner;
import java.util.concurrent.atomic.AtomicReference;

import static org.junit.Assert.assertEquals;

/** An account on the server replacement (LaunchedApp's, started first) for the intelli tests. */
public final class IntelliAccount {

    /** Creates an account with this phone as its device, as the sign-up screen does; returns the device's GUID. */
    public static String signUp(String email, String password) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(BaseZoolzAPIs.getUrl()).openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.setRequestProperty("Action", "SignupAndActivate");
        String body = "<Root><Settings><Action>SignupAndActivate</Action><Email><![CDATA[" + email + "]]></Email>"
                + "<Password><![CDATA[" + password + "]]></Password><Name><![CDATA[Test User]]></Name>"
                + "<ComputerName>Test phone</ComputerName></Settings></Root>";
        try (OutputStream out = c.getOutputStream()) {
            out.write(body.getBytes(StandardCharsets.UTF_8));
        }
        assertEquals("0", c.getHeaderField("ErrorCode"));
        String xml = new Scanner(c.getInputStream(), "UTF-8").useDelimiter("\\A").next();
        c.disconnect();
        return xml.replaceAll("(?s).*<NewMachineGUID>(.*)</NewMachineGUID>.*", "$1");
    }

    /** A new account, signed in on this phone as the sign-in leaves it (its user info fetched from the server). */
    public static void signedIn(Context context, String email) throws Exception {
        String guid = signUp(email, "secret1");
        UserInfoUtil user = new UserInfoUtil(context);
        user.setUsrEmail(email);
        user.setUserPassword("secret1");
        new MachineInfoUtil(context).setMchGUID(guid);
        AppUtil.sGetUserInfo(context, true);
    }

    /** Another phone of the signed-in user's account, activated as that phone's app does; returns its GUID. */
    public static String addDevice(Context context, String name) throws Exception {
        UserInfoUtil user = new UserInfoUtil(context);
        String stamp = String.valueOf(System.currentTimeMillis());
        HttpURLConnection c = (HttpURLConnection) new URL(BaseZoolzAPIs.getUrl()).openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.setRequestProperty("Action", "Activate");
        c.setRequestProperty("Email", user.getUsrEmail());
        c.setRequestProperty("TimeStamp", stamp);
        c.setRequestProperty("Password", AppUtil.sGetUserPassword(user.getUsrEmail(), user.getUserPassword(), stamp));
        try (OutputStream out = c.getOutputStream()) {
            out.write(("<Root><Settings><ComputerName>" + name + "</ComputerName></Settings></Root>").getBytes(StandardCharsets.UTF_8));
        }
        assertEquals("0", c.getHeaderField("ErrorCode"));
        String xml = new Scanner(c.getInputStream(), "UTF-8").useDelimiter("\\A").next();
        c.disconnect();
        return xml.replaceAll("(?s).*<NewMachineGUID>(.*)</NewMachineGUID>.*", "$1");
    }

    /** The account's backed-up files as the server lists them (JSON), through the app's discover search call. */
    public static String files(Context context) {
        AtomicReference<String> listing = new AtomicReference<>();
        DiscoverPageSearch_API search = new DiscoverPageSearch_API(context);
        search.setHeaderParameters();
        search.setListener(new ResponseListener() {
            @Override
            public void onSuccessResponse(ServerResponse response) {
                listing.set(String.valueOf(response.getData()));
            }
        });
        search.sendRequest();
        return String.valueOf(listing.get());
    }

    /** Backs up a photo of the signed-in user's phone in one chunk, through the app's upload call. */
    public static void uploadPhoto(Context context, String serverPath, byte[] content) {
        uploadPhoto(context, serverPath, content, System.currentTimeMillis());
    }

    /** The same, for a photo last modified at that time (Java time, as the app sends it). */
    public static void uploadPhoto(Context context, String serverPath, byte[] content, long modified) {
        UploadFile_API upload = new UploadFile_API(context);
        upload.setHeaderParameters("0", modified, "0", "md5", AppUtil.sEncBase64(serverPath),
                String.valueOf(content.length), true, true, false, Enumeration.FileType.Photos, 0);
        upload.setUploadEntity(new UploadChunkBytesEntity(new ByteArrayInputStream(content), content.length));
        upload.useSyncHTTPClient();
        upload.sendRequest();
    }
}
