package com.veltefen.bighealthjava.beans;

import com.google.gson.annotations.SerializedName;

/**
 * One device of the user. The device code tells the kind: "1" the glucose meter, "2" the band.
 */
public class UserEquipmensBean {

    /**
     * 1 when bound. Boxed, so null when the key is absent.
     */
    @SerializedName("bindStatus")
    private Integer bindStatus;
    @SerializedName("cgmQrCode")
    private String cgmQrCode;
    @SerializedName("deviceUniqueCode")
    private String deviceUniqueCode;
    @SerializedName("otherInformation")
    private OtherInformationDTO otherInformation;

    public Integer getBindStatus() {
        return bindStatus;
    }

    public String getCgmQrCode() {
        return cgmQrCode;
    }

    public String getDeviceUniqueCode() {
        return deviceUniqueCode;
    }

    public OtherInformationDTO getOtherInformation() {
        return otherInformation;
    }

    public static class OtherInformationDTO {

        @SerializedName("deviceDetail")
        private DeviceDetailDTO deviceDetail;

        public DeviceDetailDTO getDeviceDetail() {
            return deviceDetail;
        }

        public static class DeviceDetailDTO {

            @SerializedName("deviceCode")
            private String deviceCode;

            public String getDeviceCode() {
                return deviceCode;
            }
        }
    }
}
