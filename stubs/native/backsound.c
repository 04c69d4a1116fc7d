/*
 * Stand-in, not part of Backsound: the native library "backsound" that com.zalbetor.winmixer.Winmm loads
 * (on Windows: the mixer lines, the waveOut/waveIn devices, the preferred devices, MCI). This one keeps a
 * few pretend devices in memory, each with its volume (0..65535) and mute, and has no MCI devices.
 * Built by run.sh and WinmmTest with the JDK's headers:
 *   gcc -shared -fPIC -I$JAVA_HOME/include -I$JAVA_HOME/include/linux stubs/native/backsound.c \
 *       -o target/stubs/native/libbacksound.so
 */
#include <jni.h>
#include <stdio.h>
#include <string.h>
#include <strings.h>

#define DST_SPEAKERS 4
#define DST_WAVEIN 7
#define MAX_VOLUME 65535
#define MMSYSERR_BADDEVICEID 2
#define MMSYSERR_INVALPARAM 11
#define MCIERR_INVALID_DEVICE_NAME 263

typedef struct {
    const char *name;
    int type;
    int volume;
    int mute;
} Device;

/* The mixer lines; the speakers are also the waveOut devices and the others the waveIn devices, in this order. */
static Device devices[] = {
    {"Speakers (Stand-in output 1)", DST_SPEAKERS, MAX_VOLUME, 0},
    {"Speakers (Stand-in output 2)", DST_SPEAKERS, MAX_VOLUME, 0},
    {"Speakers (Stand-in output 3)", DST_SPEAKERS, MAX_VOLUME, 0},
    {"Speakers (Stand-in output 4)", DST_SPEAKERS, MAX_VOLUME, 0},
    {"Microphone (Stand-in input 1)", DST_WAVEIN, MAX_VOLUME, 0},
    {"Line In (Stand-in input 2)", DST_WAVEIN, MAX_VOLUME, 0},
};
#define LINES ((int) (sizeof(devices) / sizeof(devices[0])))
static int preferredOutput, preferredInput;

static Device *line(int id) {
    return id >= 0 && id < LINES ? &devices[id] : NULL;
}

/* The index-th waveOut (input 0) or waveIn (input 1) device, or NULL. */
static Device *wave(int input, int index) {
    for (int i = 0; i < LINES; i++) {
        if ((devices[i].type == DST_WAVEIN) == input && index-- == 0) {
            return &devices[i];
        }
    }
    return NULL;
}

static int waveCount(int input) {
    int n = 0;
    while (wave(input, n) != NULL) {
        n++;
    }
    return n;
}

static jstring text(JNIEnv *env, const char *s) {
    return (*env)->NewStringUTF(env, s);
}

static jstring name(JNIEnv *env, Device *d) {
    return text(env, d ? d->name : "");
}

/* There are no MCI devices here: "sysinfo all quantity" counts none, any other command names a device not present. */
static int mci(JNIEnv *env, jstring command, char *reply) {
    const char *cmd = (*env)->GetStringUTFChars(env, command, NULL);
    int rc = MCIERR_INVALID_DEVICE_NAME;
    reply[0] = 0;
    if (strncasecmp(cmd, "sysinfo all quantity", 20) == 0) {
        strcpy(reply, "0");
        rc = 0;
    }
    (*env)->ReleaseStringUTFChars(env, command, cmd);
    return rc;
}

JNIEXPORT jint JNICALL Java_com_zalbetor_winmixer_Winmm_getDevicesNum(JNIEnv *env, jclass c) {
    return LINES;
}

JNIEXPORT jint JNICALL Java_com_zalbetor_winmixer_Winmm_getInputDevicesNum(JNIEnv *env, jclass c) {
    return waveCount(1);
}

JNIEXPORT jint JNICALL Java_com_zalbetor_winmixer_Winmm_getOutputDevicesNum(JNIEnv *env, jclass c) {
    return waveCount(0);
}

JNIEXPORT jstring JNICALL Java_com_zalbetor_winmixer_Winmm_getInputDeviceIDName(JNIEnv *env, jclass c, jint index) {
    return name(env, wave(1, index));
}

JNIEXPORT jstring JNICALL Java_com_zalbetor_winmixer_Winmm_getOutputDeviceIDName(JNIEnv *env, jclass c, jint index) {
    return name(env, wave(0, index));
}

JNIEXPORT jint JNICALL Java_com_zalbetor_winmixer_Winmm_getPrefferedInputDevice(JNIEnv *env, jclass c) {
    return preferredInput;
}

JNIEXPORT jint JNICALL Java_com_zalbetor_winmixer_Winmm_getPrefferedOutputDevice(JNIEnv *env, jclass c) {
    return preferredOutput;
}

JNIEXPORT jint JNICALL Java_com_zalbetor_winmixer_Winmm_setPrefferedInputDevice(JNIEnv *env, jclass c, jint id) {
    if (wave(1, id) == NULL) {
        return MMSYSERR_BADDEVICEID;
    }
    preferredInput = id;
    return 0;
}

JNIEXPORT jint JNICALL Java_com_zalbetor_winmixer_Winmm_setPrefferedOutputDevice(JNIEnv *env, jclass c, jint id) {
    if (wave(0, id) == NULL) {
        return MMSYSERR_BADDEVICEID;
    }
    preferredOutput = id;
    return 0;
}

JNIEXPORT jstring JNICALL Java_com_zalbetor_winmixer_Winmm_mciSendStringWithReply(JNIEnv *env, jclass c, jstring command) {
    char reply[16];
    mci(env, command, reply);
    return text(env, reply);
}

JNIEXPORT jint JNICALL Java_com_zalbetor_winmixer_Winmm_mciSendString(JNIEnv *env, jclass c, jstring command) {
    char reply[16];
    return mci(env, command, reply);
}

JNIEXPORT jstring JNICALL Java_com_zalbetor_winmixer_Winmm_getDeviceIDName(JNIEnv *env, jclass c, jint id) {
    return name(env, line(id));
}

/* each line has two controls: its volume and its mute */
JNIEXPORT jint JNICALL Java_com_zalbetor_winmixer_Winmm_getDeviceIDControlsNum(JNIEnv *env, jclass c, jint id) {
    return line(id) ? 2 : -1;
}

JNIEXPORT jint JNICALL Java_com_zalbetor_winmixer_Winmm_getDeviceIDType(JNIEnv *env, jclass c, jint id) {
    return line(id) ? line(id)->type : -1;
}

JNIEXPORT jint JNICALL Java_com_zalbetor_winmixer_Winmm_getDeviceIDMuteStatus(JNIEnv *env, jclass c, jint id) {
    return line(id) ? line(id)->mute : -1;
}

JNIEXPORT jint JNICALL Java_com_zalbetor_winmixer_Winmm_getDeviceIDVolumeStatus(JNIEnv *env, jclass c, jint id) {
    return line(id) ? line(id)->volume : -1;
}

JNIEXPORT jint JNICALL Java_com_zalbetor_winmixer_Winmm_setDeviceIDMuteStatus(JNIEnv *env, jclass c, jint id, jint status) {
    if (line(id) == NULL) {
        return MMSYSERR_BADDEVICEID;
    }
    line(id)->mute = status != 0;
    return 0;
}

JNIEXPORT jint JNICALL Java_com_zalbetor_winmixer_Winmm_setDeviceIDVolumeStatus(JNIEnv *env, jclass c, jint id, jint volume) {
    if (line(id) == NULL) {
        return MMSYSERR_BADDEVICEID;
    }
    if (volume < 0 || volume > MAX_VOLUME) {
        return MMSYSERR_INVALPARAM;
    }
    line(id)->volume = volume;
    return 0;
}

/* this machine's id: /etc/machine-id, "" where there is none */
JNIEXPORT jstring JNICALL Java_com_zalbetor_winmixer_Winmm_getMachineID(JNIEnv *env, jclass c) {
    char id[64] = "";
    FILE *f = fopen("/etc/machine-id", "r");
    if (f != NULL) {
        if (fscanf(f, "%63s", id) != 1) {
            id[0] = 0;
        }
        fclose(f);
    }
    return text(env, id);
}
