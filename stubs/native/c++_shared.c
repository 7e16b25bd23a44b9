/*
 * Stand-in for libc++_shared, the C++ runtime that SessionState loads before AhdpBase and Ahdp.
 * The stand-ins are plain C, so the library has nothing to offer: it only has to load.
 */
