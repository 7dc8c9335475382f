package com.obrono.intelli.entities.ServicesSDK;

/**
 * One online service the user can connect: its name, icon and type.
 */
public class ServicesObject {

    private String name;
    private int imageId;
    private BasesServicesUtils.ServiceType serviceType;

    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public int getImageId() { return imageId; }
    public void setImageId(int imageId) { this.imageId = imageId; }
    public BasesServicesUtils.ServiceType getServiceType() { return serviceType; }
    public void setServiceType(BasesServicesUtils.ServiceType serviceType) { this.serviceType = serviceType; }
}
