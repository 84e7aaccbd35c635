/* Stand-in for the device manager of Digilent's Adept runtime, which can't be had here. One plain
 * board is connected while the environment variable COSMIX_BOARD names a file; that file holds
 * the board's 256 DEPP registers, and the board's connection string is its path. The error codes
 * are the C library's errno values. */
#include <errno.h>
#include <fcntl.h>
#include <stdio.h>
#include <stdlib.h>
#include <unistd.h>

#include "dmgr.h"

/* the last error, shared with the stand-in depp */
ERC ercStandIn;

static int cdvcEnum;

static BOOL fail(ERC erc)
{
    ercStandIn = erc;
    return fFalse;
}

BOOL DmgrEnumDevices(int *pcdvc)
{
    const char *board = getenv("COSMIX_BOARD");

    cdvcEnum = board != NULL && access(board, R_OK | W_OK) == 0;
    *pcdvc = cdvcEnum;
    return fTrue;
}

BOOL DmgrGetDvc(int idvc, DVC *pdvc)
{
    if (idvc < 0 || idvc >= cdvcEnum)
        return fail(EINVAL);
    snprintf(pdvc->szName, sizeof pdvc->szName, "COSMIX");
    snprintf(pdvc->szConn, sizeof pdvc->szConn, "%s", getenv("COSMIX_BOARD"));
    pdvc->dtp = 0;
    return fTrue;
}

BOOL DmgrFreeDvcEnum(void)
{
    cdvcEnum = 0;
    return fTrue;
}

BOOL DmgrOpen(HIF *phif, char *szSel)
{
    int fd = open(szSel, O_RDWR);

    if (fd < 0)
        return fail(errno);
    *phif = (HIF) fd;
    return fTrue;
}

BOOL DmgrClose(HIF hif)
{
    return close((int) hif) == 0 ? fTrue : fail(errno);
}

ERC DmgrGetLastError(void)
{
    return ercStandIn;
}
