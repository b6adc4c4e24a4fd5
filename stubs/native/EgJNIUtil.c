/*
 * Stand-in for the agent's JNI library EgJNIUtil, which wraps Windows' Performance Data Helper
 * (PDH); it is not the real library. The host is the text file named by EG_PERFMON_DATA, read
 * afresh on every call: a "\path=value" line is a counter and its value ("\\HOST\..." one of the
 * remote host HOST), any other "name=local" line a name in the host's language. Paths and names
 * match case-blind, as on Windows.
 */
#include <jni.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <strings.h>
#include <unistd.h>
#include <dirent.h>

#define JNI(type, name) JNIEXPORT type JNICALL Java_com_zenrero_util_EgJNIUtil_##name

/* an open counter: its handle, its query and its path */
typedef struct { jlong handle, query; char *path; } Counter;
static Counter *counters;
static int nCounters;
static jlong *queries;
static int nQueries;
static jlong nextHandle = 2;
static char *outputFile;
/* the host data file's lines, split at their last '=' */
static char **keys, **values;
static int nLines;

static void load(void) {
	const char *name = getenv("EG_PERFMON_DATA");
	FILE *f = name ? fopen(name, "r") : NULL;
	char line[4096], *eq;
	while (nLines > 0) free(keys[--nLines]);
	while (f && fgets(line, sizeof line, f)) {
		line[strcspn(line, "\r\n")] = 0;
		if (!(eq = strrchr(line, '='))) continue;
		keys = realloc(keys, (nLines + 1) * sizeof *keys);
		values = realloc(values, (nLines + 1) * sizeof *values);
		keys[nLines] = strdup(line);
		keys[nLines][eq - line] = 0;
		values[nLines] = keys[nLines] + (eq - line) + 1;
		nLines++;
	}
	if (f) fclose(f);
}

static const char *find(const char *key) {
	int i;
	for (i = 0; i < nLines; i++)
		if (strcasecmp(keys[i], key) == 0) return values[i];
	return NULL;
}

/* a name in the host's language, or the name itself */
static const char *local(const char *name) {
	const char *v = find(name);
	return v ? v : name;
}

/* notes a path that the host lacks in the output file */
static void lacks(const char *path) {
	FILE *f = outputFile ? fopen(outputFile, "a") : NULL;
	if (f) {
		fprintf(f, "%s\n", path);
		fclose(f);
	}
}

static char *str(JNIEnv *env, jstring s) {
	const char *c = (*env)->GetStringUTFChars(env, s, NULL);
	char *copy = strdup(c);
	(*env)->ReleaseStringUTFChars(env, s, c);
	return copy;
}

static char *item(JNIEnv *env, jobjectArray a, int i) {
	jstring s = (*env)->GetObjectArrayElement(env, a, i);
	char *c = str(env, s);
	(*env)->DeleteLocalRef(env, s);
	return c;
}

/* a String[] of n strings, which it frees */
static jobjectArray strings(JNIEnv *env, char **s, int n) {
	jobjectArray a = (*env)->NewObjectArray(env, n, (*env)->FindClass(env, "java/lang/String"), NULL);
	int i;
	for (i = 0; i < n; i++) {
		jstring js = (*env)->NewStringUTF(env, s[i]);
		(*env)->SetObjectArrayElement(env, a, i, js);
		(*env)->DeleteLocalRef(env, js);
		free(s[i]);
	}
	free(s);
	return a;
}

/* the counter paths of object in the host's language, on host (NULL: local), per instance where
   instances is not null; instance by instance, or counter by counter where byCounter */
static char **paths(JNIEnv *env, const char *host, jstring object, jobjectArray instances, jobjectArray counters, int byCounter, int *n) {
	char *obj = str(env, object), buf[4096], **out;
	int ni = instances ? (*env)->GetArrayLength(env, instances) : 1;
	int nc = (*env)->GetArrayLength(env, counters), i, j;
	load();
	out = malloc(sizeof *out * (ni * nc + 1));
	for (i = 0; i < ni; i++) {
		for (j = 0; j < nc; j++) {
			char *inst = instances ? item(env, instances, i) : NULL, *ctr = item(env, counters, j);
			snprintf(buf, sizeof buf, "%s%s\\%s%s%s%s\\%s", host ? "\\\\" : "", host ? host : "", local(obj),
					inst ? "(" : "", inst ? inst : "", inst ? ")" : "", local(ctr));
			out[byCounter ? j * ni + i : i * nc + j] = strdup(buf);
			free(inst);
			free(ctr);
		}
	}
	free(obj);
	*n = ni * nc;
	return out;
}

/* the instance (where inst) or the counter of a local path of object; NULL for other paths */
static char *part(const char *key, const char *obj, int inst) {
	size_t len = strlen(obj);
	const char *last = strrchr(key, '\\');
	if (key[0] != '\\' || strncasecmp(key + 1, obj, len) != 0) return NULL;
	if (!inst) return key[1 + len] == '\\' || key[1 + len] == '(' ? strdup(last + 1) : NULL;
	if (key[1 + len] != '(' || last[-1] != ')') return NULL;
	return strndup(key + 2 + len, last - 1 - (key + 2 + len));
}

/* the instances or counters of a local object, each once */
static jobjectArray discover(JNIEnv *env, jstring object, int inst) {
	char *obj = str(env, object), **found;
	int n = 0, i, j;
	load();
	found = malloc(sizeof *found * (nLines + 1));
	for (i = 0; i < nLines; i++) {
		char *p = part(keys[i], obj, inst);
		for (j = 0; p && j < n; j++)
			if (strcasecmp(found[j], p) == 0) {
				free(p);
				p = NULL;
			}
		if (p) found[n++] = p;
	}
	free(obj);
	return strings(env, found, n);
}

static int isOpen(jlong qh) {
	int i;
	for (i = 0; i < nQueries; i++)
		if (queries[i] == qh) return 1;
	return 0;
}

static void closeCounter(int i) {
	free(counters[i].path);
	counters[i] = counters[--nCounters];
}

/* each handle's current value: -6.0 where its path has left the file; NULL for a query not open */
static jdoubleArray readValues(JNIEnv *env, jlong qh, jlongArray handles) {
	int n = (*env)->GetArrayLength(env, handles), i, j;
	jlong *h = (*env)->GetLongArrayElements(env, handles, NULL);
	jdoubleArray out = isOpen(qh) ? (*env)->NewDoubleArray(env, n) : NULL;
	load();
	for (i = 0; out && i < n; i++) {
		const char *found;
		jdouble v = -6.0;
		for (j = 0; j < nCounters; j++)
			if (counters[j].handle == h[i] && counters[j].query == qh && (found = find(counters[j].path)))
				v = strtod(found, NULL);
		(*env)->SetDoubleArrayRegion(env, out, i, 1, &v);
	}
	(*env)->ReleaseLongArrayElements(env, handles, h, JNI_ABORT);
	return out;
}

JNI(jobjectArray, discoverCounters)(JNIEnv *env, jclass c, jstring object) {
	return discover(env, object, 0);
}

JNI(jobjectArray, discoverInstancesJNI)(JNIEnv *env, jclass c, jstring object) {
	return discover(env, object, 1);
}

JNI(jdouble, getTotalPhysicalMemory)(JNIEnv *env, jclass c) {
	return (double) sysconf(_SC_PHYS_PAGES) * sysconf(_SC_PAGESIZE) / (1024 * 1024);
}

JNI(jint, getProcessors)(JNIEnv *env, jclass c) {
	return (jint) sysconf(_SC_NPROCESSORS_ONLN);
}

JNI(jlong, getPidValue)(JNIEnv *env, jclass c) {
	return getpid();
}

JNI(jlong, getQueryHandle)(JNIEnv *env, jclass c) {
	queries = realloc(queries, (nQueries + 1) * sizeof *queries);
	return queries[nQueries++] = nextHandle++;
}

JNI(void, closeQueryHandle)(JNIEnv *env, jclass c, jlong qh) {
	int i;
	for (i = nCounters - 1; i >= 0; i--)
		if (counters[i].query == qh) closeCounter(i);
	for (i = 0; i < nQueries; i++)
		if (queries[i] == qh) queries[i--] = queries[--nQueries];
}

JNI(jlong, doesPerfmonExist)(JNIEnv *env, jclass c, jstring counter) {
	char *path = str(env, counter);
	jlong err = 0;
	load();
	if (!find(path)) {
		lacks(path);
		err = 0xC0000BB9L;
	}
	free(path);
	return err;
}

JNI(jlongArray, getCounterHandle)(JNIEnv *env, jclass c, jlong qh, jobjectArray names) {
	int n = (*env)->GetArrayLength(env, names), i;
	jlongArray out = (*env)->NewLongArray(env, n);
	load();
	for (i = 0; i < n; i++) {
		char *path = item(env, names, i);
		jlong h = -1;
		if (isOpen(qh) && find(path)) {
			counters = realloc(counters, (nCounters + 1) * sizeof *counters);
			counters[nCounters].handle = h = nextHandle++;
			counters[nCounters].query = qh;
			counters[nCounters++].path = path;
		} else {
			lacks(path);
			free(path);
		}
		(*env)->SetLongArrayRegion(env, out, i, 1, &h);
	}
	return out;
}

JNI(void, closeCounterHandle)(JNIEnv *env, jclass c, jlongArray handles) {
	int n = (*env)->GetArrayLength(env, handles), i, j;
	jlong *h = (*env)->GetLongArrayElements(env, handles, NULL);
	for (i = 0; i < n; i++)
		for (j = nCounters - 1; j >= 0; j--)
			if (counters[j].handle == h[i]) closeCounter(j);
	(*env)->ReleaseLongArrayElements(env, handles, h, JNI_ABORT);
}

JNI(jdoubleArray, getCounterValue)(JNIEnv *env, jclass c, jlong qh, jlongArray handles) {
	return readValues(env, qh, handles);
}

JNI(jdoubleArray, getCounterValueR)(JNIEnv *env, jclass c, jlong qh, jlongArray handles) {
	return readValues(env, qh, handles);
}

JNI(jdoubleArray, getCounterValueDelay)(JNIEnv *env, jclass c, jlong qh, jlongArray handles) {
	sleep(1);
	return readValues(env, qh, handles);
}

JNI(jdoubleArray, getCounterValueRDelay)(JNIEnv *env, jclass c, jlong qh, jlongArray handles) {
	sleep(1);
	return readValues(env, qh, handles);
}

JNI(jobjectArray, getPerfValue)(JNIEnv *env, jclass c, jobjectArray names) {
	int n = (*env)->GetArrayLength(env, names), i;
	char **out = malloc(sizeof *out * (n + 1));
	load();
	for (i = 0; i < n; i++) {
		char *name = item(env, names, i);
		out[i] = strdup(local(name));
		free(name);
	}
	return strings(env, out, n);
}

JNI(void, setOutputFile)(JNIEnv *env, jclass c, jstring fileName) {
	free(outputFile);
	outputFile = str(env, fileName);
}

JNI(jboolean, isHostAvailableJNI)(JNIEnv *env, jclass c, jstring host) {
	char *h = str(env, host);
	size_t len = strlen(h);
	int i, found = strcasecmp(h, "localhost") == 0;
	load();
	for (i = 0; i < nLines && !found; i++)
		found = strncmp(keys[i], "\\\\", 2) == 0 && strncasecmp(keys[i] + 2, h, len) == 0 && keys[i][2 + len] == '\\';
	free(h);
	return found;
}

/* 1 for each name that a process of this machine has (its 15-char /proc comm), else 0 */
JNI(jintArray, isServiceRunning)(JNIEnv *env, jclass c, jobjectArray names, jstring host) {
	int n = (*env)->GetArrayLength(env, names), i;
	jintArray out = (*env)->NewIntArray(env, n);
	for (i = 0; i < n; i++) {
		char *name = item(env, names, i), comm[64], file[300];
		DIR *proc = opendir("/proc");
		struct dirent *d;
		jint running = 0;
		while (proc && !running && (d = readdir(proc))) {
			FILE *f;
			snprintf(file, sizeof file, "/proc/%s/comm", d->d_name);
			if ((f = fopen(file, "r"))) {
				if (fgets(comm, sizeof comm, f)) {
					comm[strcspn(comm, "\n")] = 0;
					running = strncasecmp(comm, name, 15) == 0 && strlen(comm) == (strlen(name) < 15 ? strlen(name) : 15);
				}
				fclose(f);
			}
		}
		if (proc) closedir(proc);
		free(name);
		(*env)->SetIntArrayRegion(env, out, i, 1, &running);
	}
	return out;
}

/* the paths as a String[], on host (NULL: local), instance by instance */
static jobjectArray pathArray(JNIEnv *env, jstring host, jstring object, jobjectArray instances, jobjectArray counters) {
	char *h = host ? str(env, host) : NULL, **p;
	int n;
	p = paths(env, h, object, instances, counters, 0, &n);
	free(h);
	return strings(env, p, n);
}

JNI(jobjectArray, makeCounterPath)(JNIEnv *env, jclass c, jstring host, jstring object, jobjectArray counters) {
	return pathArray(env, host, object, NULL, counters);
}

JNI(jobjectArray, makeCounterPathWithInstance)(JNIEnv *env, jclass c, jstring host, jstring object, jobjectArray counters, jobjectArray instances) {
	return pathArray(env, host, object, instances, counters);
}

JNI(jobjectArray, getLocalizedPath)(JNIEnv *env, jclass c, jstring object, jobjectArray instances, jobjectArray counters) {
	return pathArray(env, NULL, object, instances, counters);
}

/* the values of object's counters per instance, counter by counter; -5.0 for a path the host lacks */
JNI(jdoubleArray, getCounterValueInBulk)(JNIEnv *env, jclass c, jstring host, jstring object, jobjectArray instances, jobjectArray counters, jlong lastCollectionTime) {
	char *h = str(env, host), **p;
	int n, i;
	jdoubleArray out;
	p = paths(env, strcasecmp(h, "localhost") == 0 ? NULL : h, object, instances, counters, 1, &n);
	out = (*env)->NewDoubleArray(env, n);
	for (i = 0; i < n; i++) {
		const char *found = find(p[i]);
		jdouble v = -5.0;
		if (found) v = strtod(found, NULL);
		else lacks(p[i]);
		(*env)->SetDoubleArrayRegion(env, out, i, 1, &v);
		free(p[i]);
	}
	free(p);
	free(h);
	return out;
}
