/*
 * Stand-in for the app's native library convertcore (on a device, the app's own ffmpeg build with
 * its JNI glue). It hands the work to the ffmpeg program of this machine: run() starts it with the
 * given argv, reads the input's length ("Duration: HH:MM:SS") and the position ("time=HH:MM:SS")
 * from its stderr, and waits for it; the other calls report those times into LibNativeHandler's
 * fields and stop the running ffmpeg.
 */
#define _GNU_SOURCE
#include <jni.h>
#include <fcntl.h>
#include <pthread.h>
#include <signal.h>
#include <spawn.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <sys/types.h>
#include <sys/wait.h>
#include <unistd.h>

extern char **environ;

static pthread_mutex_t lock = PTHREAD_MUTEX_INITIALIZER;
static pid_t child = 0;
static int length_secs = 0;
static int position_secs = 0;

static int parse_time(const char *text, int *secs)
{
    int h, m, s;
    if (sscanf(text, "%d:%d:%d", &h, &m, &s) != 3 || h < 0 || m < 0 || s < 0) {
        return 0;
    }
    *secs = h * 3600 + m * 60 + s;
    return 1;
}

static void parse_line(const char *line)
{
    const char *found;
    int secs;
    pthread_mutex_lock(&lock);
    if ((found = strstr(line, "Duration: ")) != NULL && parse_time(found + 10, &secs)) {
        length_secs = secs;
    }
    if ((found = strstr(line, "time=")) != NULL && parse_time(found + 5, &secs)) {
        position_secs = secs;
    }
    pthread_mutex_unlock(&lock);
}

static void set_int(JNIEnv *env, jobject handler, const char *name, int value)
{
    jclass cls = (*env)->GetObjectClass(env, handler);
    (*env)->SetIntField(env, handler, (*env)->GetFieldID(env, cls, name, "I"), value);
}

static int get_int(JNIEnv *env, jobject handler, const char *name)
{
    jclass cls = (*env)->GetObjectClass(env, handler);
    return (*env)->GetIntField(env, handler, (*env)->GetFieldID(env, cls, name, "I"));
}

static void set_time(JNIEnv *env, jobject handler, const char *h, const char *m, const char *s, int secs)
{
    set_int(env, handler, h, secs / 3600);
    set_int(env, handler, m, secs / 60 % 60);
    set_int(env, handler, s, secs % 60);
}

JNIEXPORT jboolean JNICALL
Java_com_talridex_videoconverternative_LibNativeHandler_run(JNIEnv *env, jobject handler, jobjectArray args)
{
    int argc = (*env)->GetArrayLength(env, args);
    char **argv;
    char line[4096], chunk[1024];
    size_t used = 0;
    ssize_t n;
    int fds[2], status = -1, i, spawned;
    pid_t pid;
    posix_spawn_file_actions_t actions;

    if (pipe2(fds, O_CLOEXEC) != 0) {
        return JNI_FALSE;
    }
    argv = calloc(argc + 1, sizeof(char *));
    for (i = 0; i < argc; i++) {
        jstring arg = (jstring) (*env)->GetObjectArrayElement(env, args, i);
        const char *utf = (*env)->GetStringUTFChars(env, arg, NULL);
        argv[i] = strdup(utf);
        (*env)->ReleaseStringUTFChars(env, arg, utf);
    }
    posix_spawn_file_actions_init(&actions);
    posix_spawn_file_actions_addopen(&actions, 0, "/dev/null", O_RDONLY, 0);
    posix_spawn_file_actions_addopen(&actions, 1, "/dev/null", O_WRONLY, 0);
    posix_spawn_file_actions_adddup2(&actions, fds[1], 2);

    pthread_mutex_lock(&lock);
    length_secs = 0;
    position_secs = 0;
    /* a stop that came before the start ends the batch here too */
    spawned = get_int(env, handler, "shouldContinueOtherFiles") != 0
              && posix_spawnp(&pid, argv[0], &actions, NULL, argv, environ) == 0;
    child = spawned ? pid : 0;
    pthread_mutex_unlock(&lock);
    posix_spawn_file_actions_destroy(&actions);
    close(fds[1]);

    if (spawned) {
        while ((n = read(fds[0], chunk, sizeof chunk)) > 0) {
            for (i = 0; i < n; i++) {
                if (chunk[i] == '\r' || chunk[i] == '\n' || used == sizeof line - 1) {
                    line[used] = '\0';
                    parse_line(line);
                    used = 0;
                } else {
                    line[used++] = chunk[i];
                }
            }
        }
        waitpid(pid, &status, 0);
        pthread_mutex_lock(&lock);
        child = 0;
        pthread_mutex_unlock(&lock);
    }
    close(fds[0]);
    for (i = 0; i < argc; i++) {
        free(argv[i]);
    }
    free(argv);
    return spawned && WIFEXITED(status) && WEXITSTATUS(status) == 0 ? JNI_TRUE : JNI_FALSE;
}

/* writes one of the times ffmpeg reported into the handler's fields, and returns its seconds */
static jint report(JNIEnv *env, jobject handler, const int *time, const char *h, const char *m, const char *s)
{
    int secs;
    pthread_mutex_lock(&lock);
    secs = *time;
    pthread_mutex_unlock(&lock);
    set_time(env, handler, h, m, s, secs);
    return secs;
}

JNIEXPORT jint JNICALL
Java_com_talridex_videoconverternative_LibNativeHandler_getProgress(JNIEnv *env, jobject handler)
{
    return report(env, handler, &position_secs, "hours", "mins", "secs");
}

JNIEXPORT jint JNICALL
Java_com_talridex_videoconverternative_LibNativeHandler_updateVideoLangth(JNIEnv *env, jobject handler)
{
    return report(env, handler, &length_secs, "current_video_hours", "current_video_mins", "current_video_secs");
}

JNIEXPORT jint JNICALL
Java_com_talridex_videoconverternative_LibNativeHandler_stopConversionThread(JNIEnv *env, jobject handler)
{
    pthread_mutex_lock(&lock);
    /* 0 ends the batch: the service checks it before each file */
    set_int(env, handler, "shouldContinueOtherFiles", 0);
    if (child > 0) {
        kill(child, SIGTERM);
    }
    pthread_mutex_unlock(&lock);
    return 0;
}
