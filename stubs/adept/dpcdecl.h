/* Stand-in for Digilent's Adept runtime, which can't be had here: the types that the JNI glue of
 * cbsw.adept.JniAdeptDepp uses, after the SDK's documented declarations. */
#ifndef DPCDECL_H
#define DPCDECL_H

typedef int BOOL;
typedef unsigned char BYTE;
typedef unsigned int DWORD;
typedef int ERC;
typedef unsigned int HIF;
typedef DWORD DTP;

#define fFalse 0
#define fTrue 1

#define MAX_PATH 260
#define cchDvcNameMax 64

/* an enumerated device */
typedef struct {
    char szName[cchDvcNameMax];
    char szConn[MAX_PATH + 1];
    DTP dtp;
} DVC;

#endif
