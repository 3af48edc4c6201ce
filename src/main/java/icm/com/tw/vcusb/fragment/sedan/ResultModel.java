package icm.com.tw.vcusb.fragment.sedan;

/**
 * The model handed to the driver-name listener; nothing is read from it yet.
 */
public class ResultModel {
}
