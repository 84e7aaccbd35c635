/* Stand-in for Digilent's Adept runtime, which can't be had here: the device manager functions
 * that the JNI glue of cbsw.adept.JniAdeptDepp calls, with the SDK's documented signatures. */
#ifndef DMGR_H
#define DMGR_H

#include "dpcdecl.h"

BOOL DmgrEnumDevices(int *pcdvc);
BOOL DmgrGetDvc(int idvc, DVC *pdvc);
BOOL DmgrFreeDvcEnum(void);
BOOL DmgrOpen(HIF *phif, char *szSel);
BOOL DmgrClose(HIF hif);
ERC DmgrGetLastError(void);

#endif
