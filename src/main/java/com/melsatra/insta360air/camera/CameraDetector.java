/*
 * Tells whether any attached USB device has a vendor ID listed in the app's device_filter XML
 * resource. The IDs are parsed once from usb-device elements and cached in a static list shared by
 * every instance. hasAvailableDevice then checks each entry of UsbManager's device list against
 * that list.
 */
package com.melsatra.insta360air.camera;

import android.content.Context;
import android.content.res.XmlResourceParser;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;

import com.melsatra.insta360air.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CameraDetector {

    public final static int DEVICE_XML_RES_ID = R.xml.device_filter;
    public final static String NODE_USB_DEVICE = "usb-device";
    public final static String ATTR_VENDOR_ID = "vendor-id";
    /**
     * Stays null until a parse finishes, and if parsing throws it stays null so the next call
     * parses again.
     */
    private static List<Integer> SUPPORTED_USB_DEVICE;

    private Context mContext;

    public CameraDetector(Context context) {
        mContext = context;
    }

    public boolean hasAvailableDevice() {
        List<Integer> deviceIds = getSupportedUSBDeviceIds();
        UsbManager mUsbManager = (UsbManager) mContext.getSystemService(Context.USB_SERVICE);
        HashMap<String, UsbDevice> deviceList = mUsbManager.getDeviceList();
        for (Map.Entry<String, UsbDevice> entry : deviceList.entrySet()) {
            int vendorId = entry.getValue().getVendorId();
            // Only the vendor ID decides the match, and product IDs are never compared.
            if (deviceIds.contains(vendorId)) {
                return true;
            }
        }
        return false;
    }

    private List<Integer> getSupportedUSBDeviceIds() {
        if (SUPPORTED_USB_DEVICE == null) {
            initSupportedUSBDeviceIds();
        }
        return SUPPORTED_USB_DEVICE;
    }

    private void initSupportedUSBDeviceIds() {
        try {
            XmlResourceParser xrp = mContext.getResources().getXml(DEVICE_XML_RES_ID);

            List<Integer> usdDeviceIds = new ArrayList<>();

            while (xrp.getEventType() != XmlResourceParser.END_DOCUMENT) {
                if (xrp.getEventType() == XmlResourceParser.START_TAG) {
                    String name = xrp.getName();
                    if (NODE_USB_DEVICE.equals(name)) {
                        // Elements without a vendor-id attribute yield -1 and are skipped, so -1
                        // itself can never be listed.
                        int defaultValue = -1;
                        int usbDeviceId = xrp.getAttributeIntValue(null, ATTR_VENDOR_ID, defaultValue);
                        if (usbDeviceId != defaultValue) {
                            usdDeviceIds.add(usbDeviceId);
                        }
                    }
                } else if (xrp.getEventType() == XmlResourceParser.END_TAG) {
                } else if (xrp.getEventType() == XmlResourceParser.TEXT) {
                }
                // Advancing once per pass walks every event up to END_DOCUMENT, and end tags and
                // text are simply passed over.
                xrp.next();
            }

            // The list is published only after the whole document has been read, so an exception
            // partway leaves the cache unset.
            SUPPORTED_USB_DEVICE = usdDeviceIds;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
