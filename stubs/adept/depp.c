/* Stand-in for the DEPP library of Digilent's Adept runtime, which can't be had here. The
 * registers are the bytes of the board's file (see dmgr.c), read and written in place; each put
 * prints the address and the bytes to stderr, one line a put. */
#include <errno.h>
#include <stdio.h>
#include <stdlib.h>
#include <unistd.h>

#include "depp.h"

extern ERC ercStandIn;

/* the handle whose DEPP port is enabled, 0 for none */
static HIF hifEnabled;

static BOOL fail(ERC erc)
{
    ercStandIn = erc;
    return fFalse;
}

BOOL DeppEnable(HIF hif)
{
    if (hif == 0)
        return fail(EBADF);
    hifEnabled = hif;
    return fTrue;
}

BOOL DeppDisable(HIF hif)
{
    if (hif == 0 || hif != hifEnabled)
        return fail(EBADF);
    hifEnabled = 0;
    return fTrue;
}

BOOL DeppPutRegRepeat(HIF hif, BYTE bAddr, BYTE *pbData, DWORD cbData, BOOL fOverlap)
{
    char *line;
    int cch;

    if (hif == 0 || hif != hifEnabled)
        return fail(EBADF);
    line = malloc(32 + 3 * (size_t) cbData);
    if (line == NULL)
        return fail(ENOMEM);
    cch = sprintf(line, "depp put 0x%02x:", bAddr);
    for (DWORD ib = 0; ib < cbData; ib++) {
        if (pwrite((int) hif, &pbData[ib], 1, bAddr) != 1) {
            free(line);
            return fail(errno);
        }
        cch += sprintf(line + cch, " %02x", pbData[ib]);
    }
    fprintf(stderr, "%s\n", line);
    free(line);
    return fTrue;
}

BOOL DeppGetReg(HIF hif, BYTE bAddr, BYTE *pbData, BOOL fOverlap)
{
    BYTE b = 0;

    if (hif == 0 || hif != hifEnabled)
        return fail(EBADF);
    /* a register past the end of the file reads 0 */
    if (pread((int) hif, &b, 1, bAddr) < 0)
        return fail(errno);
    *pbData = b;
    return fTrue;
}
