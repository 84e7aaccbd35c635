/* Stand-in for Digilent's Adept runtime, which can't be had here: the DEPP functions that the JNI
 * glue of cbsw.adept.JniAdeptDepp calls, with the SDK's documented signatures. */
#ifndef DEPP_H
#define DEPP_H

#include "dpcdecl.h"

BOOL DeppEnable(HIF hif);
BOOL DeppDisable(HIF hif);
BOOL DeppPutRegRepeat(HIF hif, BYTE bAddr, BYTE *pbData, DWORD cbData, BOOL fOverlap);
BOOL DeppGetReg(HIF hif, BYTE bAddr, BYTE *pbData, BOOL fOverlap);

#endif
