/*
 * Fixed build-time settings: enums for tablet model, app mode and car type, plus constants that
 * pick one value of each and turn viewer mode off.
 */
package icm.com.tw.vcusb;

public interface AppAttributes {
	public static enum TabletType {
		SONYZ2, SONYZ3, ASUS1280X800, ASUS1024X600,ASUSME
	}
	
	public static enum AppMode {
		Standard, Optional
	}
	
	public static final boolean isViewerMode = false;
	
	public static enum CarType {
		TRUCK, PASSENGER_CAR
	}
	
	public static final TabletType TABLET_TYPE=TabletType.ASUS1280X800;
	public static final CarType CAR_TYPE = CarType.PASSENGER_CAR;
	public static final AppMode APP_MODE = AppMode.Standard;
}
