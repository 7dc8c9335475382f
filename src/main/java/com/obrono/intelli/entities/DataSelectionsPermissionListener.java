package com.obrono.intelli.entities;

import com.obrono.intelli.enumerations.Enumeration;
import com.obrono.intelli.utility.PermissionUtil;

/**
 * Asked to get the permissions that a data selection needs before it can be chosen.
 */
public interface DataSelectionsPermissionListener {

    void onPermissionRequested(Enumeration.FileType fileType, PermissionUtil.GPermissions[] permissions);
}
