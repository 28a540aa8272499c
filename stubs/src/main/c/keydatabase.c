/*
 * Stand-in for the client's native key database library (libdsmjnirest.so), which can't be had:
 * the native methods of com.syrerio.tsm.ve.cntl.KeyDatabase. Each password is kept in plain text
 * in the key database file the class names (TSM.KDB), one "label<TAB>password" line per label.
 * The build compiles it into WEB-INF/classes/resources/dll, where KeyDatabase loads it from.
 */
#include <jni.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

/*
 * Reads the file: returns the lines of the other labels (to be freed) and sets *found to the
 * password of label (to be freed) or NULL.
 */
static char *scan(const char *name, const char *label, char **found)
{
	FILE *f = fopen(name, "r");
	size_t size = 0, n = strlen(label);
	char *rest = calloc(1, 1), line[4096];
	*found = NULL;
	while (f != NULL && fgets(line, sizeof line, f) != NULL) {
		if (strncmp(line, label, n) == 0 && line[n] == '\t') {
			*found = strdup(line + n + 1);
			(*found)[strcspn(*found, "\n")] = 0;
		} else {
			rest = realloc(rest, size + strlen(line) + 1);
			strcpy(rest + size, line);
			size += strlen(line);
		}
	}
	if (f != NULL) {
		fclose(f);
	}
	return rest;
}

/* Writes the lines of the other labels and, when password is not NULL, the line of label. */
static int store(JNIEnv *env, jstring jname, jstring jlabel, jstring jpassword)
{
	const char *name = (*env)->GetStringUTFChars(env, jname, NULL);
	const char *label = (*env)->GetStringUTFChars(env, jlabel, NULL);
	const char *password = jpassword == NULL ? NULL : (*env)->GetStringUTFChars(env, jpassword, NULL);
	char *found, *rest = scan(name, label, &found);
	FILE *f = fopen(name, "w");
	int rc = f == NULL ? -1 : 0;
	if (f != NULL) {
		fputs(rest, f);
		if (password != NULL) {
			fprintf(f, "%s\t%s\n", label, password);
		}
		fclose(f);
	}
	free(rest);
	free(found);
	if (password != NULL) {
		(*env)->ReleaseStringUTFChars(env, jpassword, password);
	}
	(*env)->ReleaseStringUTFChars(env, jlabel, label);
	(*env)->ReleaseStringUTFChars(env, jname, name);
	return rc;
}

JNIEXPORT jstring JNICALL Java_com_syrerio_tsm_ve_cntl_KeyDatabase_getPassword(JNIEnv *env, jobject self, jstring jname,
		jstring jlabel)
{
	const char *name = (*env)->GetStringUTFChars(env, jname, NULL);
	const char *label = (*env)->GetStringUTFChars(env, jlabel, NULL);
	char *found, *rest = scan(name, label, &found);
	jstring password = (*env)->NewStringUTF(env, found == NULL ? "" : found);
	free(rest);
	free(found);
	(*env)->ReleaseStringUTFChars(env, jlabel, label);
	(*env)->ReleaseStringUTFChars(env, jname, name);
	return password;
}

JNIEXPORT jint JNICALL Java_com_syrerio_tsm_ve_cntl_KeyDatabase_setPassword(JNIEnv *env, jobject self, jstring jname,
		jstring jlabel, jstring jpassword)
{
	return store(env, jname, jlabel, jpassword);
}

JNIEXPORT jstring JNICALL Java_com_syrerio_tsm_ve_cntl_KeyDatabase_deletePassword(JNIEnv *env, jobject self, jstring jname,
		jstring jlabel)
{
	store(env, jname, jlabel, NULL);
	return jlabel;
}
