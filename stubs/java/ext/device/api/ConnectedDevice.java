// Stand-in for the projection/cast device SDK (ext.device.api.ConnectedDevice): a device the
// phone is connected to. VmActivity only tests whether it is a ProjectionDevice.
package ext.device.api;

public interface ConnectedDevice {
}
