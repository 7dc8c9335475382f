/*
 * Plugs into the inherited user-info parser through parseMachineNode, turning each machine element
 * of the reply into a G9DiscoverMachineObject for the Discover list. For each machine it reads
 * type, status, subtype, capacities, keys and dates, and picks an icon. For Services machines, a
 * linked account's name is added to the inherited serviceList, while a failed or unlinked one is
 * marked Archive instead. When the machine key equals the one generated for this device, its
 * status, type, subtype and GUID are copied into the inherited mMachineInfo. An exception inside
 * the try drops that machine without notice.
 */
package com.obrono.intelli.zoolz_inteli_apis;

import android.content.Context;

import com.box.androidsdk.content.models.BoxSession;
import com.obrono.gcloudbackup.R;
import com.obrono.intelli.entities.DiscoverObjects.G9DiscoverMachineObject;
import com.obrono.intelli.entities.ServicesSDK.BasesServicesUtils.ServiceType;
import com.obrono.intelli.enumerations.Enumeration.FileType;
import com.obrono.intelli.enumerations.Enumeration.MachineStatus;
import com.obrono.intelli.enumerations.Enumeration.MachineSubType;
import com.obrono.intelli.enumerations.Enumeration.MachineType;
import com.obrono.intelli.enumerations.Enumeration.SaasAuthStatusType;
import com.obrono.intelli.utility.AppUtil;
import com.myapp.base.server_requests.RequestManager;

import java.util.ArrayList;

import org.w3c.dom.Element;

/**
 * ListDiscoverMachine_API is a descendant of GetUserInfo_API.
 *
 * <p> it parses all machines owned by the user and
 * display it properly in the Discover sections
 */
public class ListDiscoverMachine_API extends GetUserInfo_API {

    /**
     * Appended once per machine that parses fully. resetMachinesList swaps in a new list, so
     * references taken earlier keep the old entries.
     */
    public ArrayList<G9DiscoverMachineObject> mDiscoverMahcineList;

    public ListDiscoverMachine_API(Context context) {
        super(context, RequestManager.SendResponseBroadcast.FALSE);
        mDiscoverMahcineList = new ArrayList<>();
    }

    @Override
    protected void parseMachineNode(Element machine) {
        // This parse sits outside the try, so a missing or non-numeric Type propagates instead of
        // skipping the machine.
        MachineType machineType = MachineType.getMachineType(Integer.parseInt(parserManager.getValue(machine, "Type")));
        try {
            G9DiscoverMachineObject mMachineObject = new G9DiscoverMachineObject();

            mMachineObject.setMachineGUID(String.valueOf(parserManager.getValue(machine, "GUID")));
            mMachineObject.setmSystemAccount(parserManager.getValue(machine, "SystemAccount"));

            // Status and SubType are ordinals indexing the enum values, so "2" selects
            // values()[2]. An out-of-range index throws and the machine is skipped.
            mMachineObject.setStatus(MachineStatus.values()[Integer.parseInt(parserManager.getValue(machine, "Status"))]);

            mMachineObject.setType(machineType);
            mMachineObject.setSubType(MachineSubType.values()[Integer.parseInt(parserManager.getValue(machine, "SubType"))]);

            // Types not listed here keep whatever default icon the object has.
            switch (mMachineObject.getType()) {
                case PC:
                    mMachineObject.setDrawableResId(R.drawable.ic_computer_colored);
                    break;
                case Mobile:
                    mMachineObject.setDrawableResId(R.drawable.ic_phone_android_pl_24dp);
                    break;
                case Services:
                    mMachineObject.setDrawableResId(R.drawable.ic_computer_colored);
                    // SaasAuthStatus is read only for Services machines, again as an ordinal.
                    SaasAuthStatusType SaasAuthStatus = SaasAuthStatusType.values()[Integer.valueOf(parserManager.getValue(machine, "SaasAuthStatus"))];
                    switch (mMachineObject.getSubType()) {
                        case Box:
                            // AuthError or Unlinked turns the account into Archive and keeps it
                            // out of serviceList. Box additionally logs out a BoxSession.
                            if (SaasAuthStatus == SaasAuthStatusType.AuthError || SaasAuthStatus == SaasAuthStatusType.Unlinked) {
                                mMachineObject.setStatus(MachineStatus.Archive);
                                BoxSession session = new BoxSession(mContext);
                                session.logout();
                            } else {
                                serviceList.add(ServiceType.Box.name());
                            }
                            mMachineObject.setDrawableResId(R.drawable.side_menu_box_icon);
                            break;
                        case DropBox:
                            if (SaasAuthStatus == SaasAuthStatusType.AuthError || SaasAuthStatus == SaasAuthStatusType.Unlinked) {
                                mMachineObject.setStatus(MachineStatus.Archive);
                            } else {
                                serviceList.add(ServiceType.DropBox.name());
                            }
                            mMachineObject.setDrawableResId(R.drawable.dropbox_icon);
                            break;
                        case Facebook:
                            if (SaasAuthStatus == SaasAuthStatusType.AuthError || SaasAuthStatus == SaasAuthStatusType.Unlinked) {
                                mMachineObject.setStatus(MachineStatus.Archive);
                            } else {
                                serviceList.add(ServiceType.Facebook.name());
                            }
                            mMachineObject.setDrawableResId(R.drawable.facebook_box);
                            break;
                        case Instagram:
                            if (SaasAuthStatus == SaasAuthStatusType.AuthError || SaasAuthStatus == SaasAuthStatusType.Unlinked) {
                                mMachineObject.setStatus(MachineStatus.Archive);
                            } else {
                                serviceList.add(ServiceType.Instagram.name());
                            }
                            mMachineObject.setDrawableResId(R.drawable.instgram_icon);
                            break;
                        case OneDrive:
                            if (SaasAuthStatus == SaasAuthStatusType.AuthError || SaasAuthStatus == SaasAuthStatusType.Unlinked) {
                                mMachineObject.setStatus(MachineStatus.Archive);
                            } else {
                                serviceList.add(ServiceType.OneDrive.name());
                            }
                            mMachineObject.setDrawableResId(R.drawable.onedrive_icon);
                            break;
                        case GoogleDrive:
                            if (SaasAuthStatus == SaasAuthStatusType.AuthError || SaasAuthStatus == SaasAuthStatusType.Unlinked) {
                                mMachineObject.setStatus((MachineStatus.Archive));
                            } else {
                                serviceList.add(ServiceType.GoogleDrive.name());
                            }
                            mMachineObject.setDrawableResId(R.drawable.googledrive_icon);
                            break;
                    }
                    break;
                case Vault:
                    mMachineObject.setDrawableResId(R.drawable.cloud_drive_icon);
                    break;
            }
            mMachineObject.setLastActivityDate(parserManager.getValue(machine, "LastActivityDate"));

            // A non-empty NickName is Base64-decoded. An empty one falls back to ComputerName,
            // which is used as-is.
            String nickName = parserManager.getValue(machine, "NickName");
            if (AppUtil.isNullOrEmpty(nickName)) {
                nickName = parserManager.getValue(machine, "ComputerName");
                mMachineObject.setMachineNickName(nickName);
            } else {
                mMachineObject.setMachineNickName(AppUtil.sDecodeBase64(nickName));
            }

            // Long.valueOf throws on a missing or non-numeric value, which the catch turns into
            // skipping this machine.
            mMachineObject.setColdCapacity(Long.valueOf(parserManager.getValue(machine, "ColdCapacity")));
            mMachineObject.setColdUsedSpace(Long.valueOf(parserManager.getValue(machine, "ColdUsedSpace")));

            mMachineObject.setCapacity(Long.valueOf(parserManager.getValue(machine, "Capacity")));
            mMachineObject.setUsedSpace(Long.valueOf(parserManager.getValue(machine, "UsedSpace")));

            // Object size adds hot and cold usage, so 500 used plus 300 cold used gives 800.
            long totalUsedSpace = (mMachineObject.getUsedSpace() + mMachineObject.getColdUsedSpace());
            mMachineObject.setObjectSize(totalUsedSpace);

            mMachineObject.setFlags(Integer.valueOf(parserManager.getValue(machine, "Flags")));

            mMachineObject.setEncryptionPass(parserManager.getValue(machine, "EncryptionPass"));
            mMachineObject.setMachineIdentifier(parserManager.getValue(machine, "MachineKey"));
            mMachineObject.setMachineDBFilePath(parserManager.getValue(machine, "DataURL"));
            mMachineObject.setOldMachineDBFilePath(parserManager.getValue(machine, "OldDataURL"));
            mMachineObject.setCreateDate(Long.valueOf(parserManager.getValue(machine, "CreateDate")));
            // Copies the nickname resolved above, whether decoded or fallen back.
            mMachineObject.setDisplayName(mMachineObject.getMachineNickName());

            //To check if is iOS Device:
            if ((mMachineObject.getFlags() & 0x2000) != 0)
                mMachineObject.setIOSDevice(true);
            else
                mMachineObject.setIOSDevice(false);
            mMachineObject.setFileType(FileType.MACHINE.ordinal());
            mMachineObject.setFileTypeEnum(FileType.MACHINE);

            // Bit 0x2000 (8192) in Flags overrides the icon picked by the type switch.
            if (mMachineObject.isIOSDevice()) {
                mMachineObject.setDrawableResId(R.drawable.ic_phone_iphone_pl_24dp);//set iOS device icon
            }
            //keep the current device's machine information
            if (mMachineObject.getMachineIdentifier().equals(AppUtil.generateMachineKey(mcContext))) {
                mMachineInfo.setMchStatus(mMachineObject.getStatus());
                mMachineInfo.setMchType(mMachineObject.getType());
                mMachineInfo.setMchSubType(mMachineObject.getSubType());
                mMachineInfo.setMchGUID(mMachineObject.getMachineGUID());
            }

            // Reached only when every step above succeeded.
            mDiscoverMahcineList.add(mMachineObject);
        } catch (Exception ignored) {

        }
    }

    /**
     * Returns the live list, not a copy.
     */
    public ArrayList<G9DiscoverMachineObject> getMahcinesList() {
        return mDiscoverMahcineList;
    }

    /**
     * Earlier references keep their entries, since a new list replaces the old one rather than
     * clearing it.
     */
    public void resetMachinesList() {
        mDiscoverMahcineList = new ArrayList<>();
    }
}
