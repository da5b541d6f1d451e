/*
 * Stand-in for the proprietary VoXIP call engine (libVoXIP.so). No SIP, no media: it only lets the
 * app's engine path run. It is built by scripts/prepare.sh into target/native/libVoXIP.so and loaded
 * by com.solvidor.VOIPManagerAndroid.VoXIPBridge. It answers the bridge's natives with the event
 * sequences the app's receivers expect, sent only through VoXIPBridge$JNIVoXIPCallBack.SendMessage
 * from one engine thread attached to the JVM, about 100 ms apart, with eVoipState codes only.
 * Every event goes through SendMessage(int, byte[]); one without data carries "no data", as
 * SendMessage(int) would give it. (The bridge's logger names the caller's caller from the stack,
 * which a call straight from native code to SendMessage(int) lacks on the JVM.)
 *
 * Rules:
 * - Version: "VoXIP stand-in 1.0 (1002)".
 * - initVOIPServicesNative, first time after start or destroy: Initialized, ReadyToRegister.
 *   RegisterNative: Registering, Registered. UnRegisterNative: UnRegistered.
 * - One call at a time; MakeCallNative while a call exists is ignored.
 * - MakeCallNative(cid, number): First_Active_Calls, NewCallBegan, In_Progress, Ringing, then,
 *   after about a second of ringing, Connected and Confirmed. A number the stand-in can't reach is
 *   one whose digits (a leading '+' left out) start with "999": after the ringing the call ends
 *   with the code its next digit picks,
 *   1 Idle_Busy, 2 Idle_NoAnswer, 3 Idle_WrongDest, 4 Idle_General, 5 Idle_NoBalance,
 *   6 Idle_NoPlan, anything else Idle_WrongDest; then No_Active_Calls, No_Calls.
 * - NewCallFromPushNative(trackId, ...): AlertIncoming from the caller +15551230000 ("Stand-in
 *   caller"; CallType "Turnaround" when the track id starts with "turnaround") and
 *   First_Active_Calls. AnswerNative: Connected ("in"), Confirmed. RejectNative: Idle,
 *   No_Active_Calls, No_Calls. A track id that starts with "missed" is a caller who hangs up
 *   after about a second: Idle_NoAnswer, No_Active_Calls, No_Calls.
 * - HangupNative: Hangup, Idle, No_Active_Calls, No_Calls. SetMuteNative toggles: MuteOn/MuteOff.
 *   HoldNative: OnHold, or Connected ("unhold"). SetMediaNative 0/1/2: EarpieceOn/SpeakerOn/
 *   BluetoothOn. GetCurrentStateNative replays an outgoing call that rings and a connected call:
 *   Ringing, Connected or OnHold with Param "state", ahead of the events already planned; never an
 *   incoming call. CrashTestNative: DeviceState_CriticalFailure ("crash test").
 * - DestroyNative or UninitVoXIPNative while the engine runs: it stops, then VoXIPState_NotInitialized.
 * - Every other native the app calls is accepted and does nothing.
 * Call events carry JSON with "CID", except No_Active_Calls and No_Calls.
 */
#include <jni.h>
#include <pthread.h>
#include <stdio.h>
#include <string.h>
#include <time.h>

enum { REG_UNREGISTERED = 10000, REG_REGISTERING = 10001, REG_REGISTERED = 10002, REG_READY = 10005 };
enum {
	CALL_IDLE = 20001, CALL_RINGING = 20003, CALL_IN_PROGRESS = 20004, CALL_CONNECTED = 20005,
	CALL_ON_HOLD = 20006, CALL_IDLE_BUSY = 20011, CALL_IDLE_WRONG_DEST = 20012, CALL_IDLE_NO_ANSWER = 20013,
	CALL_IDLE_GENERAL = 20014, CALL_ALERT_INCOMING = 20015, CALL_NEW_CALL_BEGAN = 20018,
	CALL_SPEAKER_ON = 20019, CALL_EARPIECE_ON = 20020, CALL_MUTE_ON = 20021, CALL_MUTE_OFF = 20022,
	CALL_HANGUP = 20023, CALL_IDLE_NO_PLAN = 20025, CALL_IDLE_NO_BALANCE = 20026, CALL_BLUETOOTH_ON = 20031,
	CALL_CONFIRMED = 20036, CALL_NO_ACTIVE_CALLS = 20050, CALL_FIRST_ACTIVE_CALLS = 20052, CALL_NO_CALLS = 20053,
	DEVICE_CRITICAL_FAILURE = 30007, VOXIP_INITIALIZED = 40001, VOXIP_NOT_INITIALIZED = 40002
};

/* What the one call is doing; an event may move it on when it is sent. */
enum call_state { NO_CALL, DIALING, RINGING_OUT, RINGING_IN, CONNECTED, HELD, ENDING, KEEP };

struct event {
	unsigned long id;
	int code;
	int delay_ms;          /* wait before sending */
	int of_call;           /* dropped when the call ends or is answered first */
	enum call_state next;  /* the call's state once sent, or KEEP */
	char data[160];
};

#define QUEUE_SIZE 64
#define STEP_MS 100
#define RING_MS 1000

static JavaVM *vm;
static jobject callback;                  /* global ref to the JNIVoXIPCallBack */
static jmethodID send_bytes;
static pthread_mutex_t lock = PTHREAD_MUTEX_INITIALIZER;
static pthread_cond_t wake = PTHREAD_COND_INITIALIZER;
static pthread_t engine_thread;
static int running;
static struct event queue[QUEUE_SIZE], discarded;
static int queue_head, queue_count;
static unsigned long event_count;

static int initialized, registered, muted, incoming_count;
static enum call_state state = NO_CALL;
static char call_id[64];

/* Queues an event with "no data" and returns it for the caller to fill; the caller holds the lock. */
static struct event *post(int code, int delay_ms, int of_call, enum call_state next)
{
	struct event *e = queue_count == QUEUE_SIZE ? &discarded : &queue[(queue_head + queue_count++) % QUEUE_SIZE];
	e->id = ++event_count;
	e->code = code;
	e->delay_ms = delay_ms;
	e->of_call = of_call;
	e->next = next;
	strcpy(e->data, "no data");
	pthread_cond_signal(&wake);
	return e;
}

/* Moves the event queued last before all others: it tells the state as it is now, ahead of the
 * events already planned; the caller holds the lock. */
static void to_front(void)
{
	struct event last;
	int i;
	if (queue_count < 2)
		return;
	last = queue[(queue_head + queue_count - 1) % QUEUE_SIZE];
	for (i = queue_count - 1; i > 0; i--)
		queue[(queue_head + i) % QUEUE_SIZE] = queue[(queue_head + i - 1) % QUEUE_SIZE];
	queue[queue_head] = last;
	pthread_cond_signal(&wake);
}

/* Queues a call event carrying {"CID"} and, when given, "Param"; the caller holds the lock. */
static void post_call_after(int delay_ms, int code, enum call_state next, const char *param)
{
	struct event *e = post(code, delay_ms, 1, next);
	if (param)
		snprintf(e->data, sizeof e->data, "{\"CID\":\"%s\",\"Param\":\"%s\"}", call_id, param);
	else
		snprintf(e->data, sizeof e->data, "{\"CID\":\"%s\"}", call_id);
}

static void post_call(int code, enum call_state next, const char *param)
{
	post_call_after(STEP_MS, code, next, param);
}

/* Drops the call's pending events; the caller holds the lock. */
static void drop_call_events(void)
{
	int i, kept = 0;
	for (i = 0; i < queue_count; i++) {
		struct event *e = &queue[(queue_head + i) % QUEUE_SIZE];
		if (!e->of_call)
			queue[(queue_head + kept++) % QUEUE_SIZE] = *e;
	}
	queue_count = kept;
}

/* Queues the end of the call: the idle code, No_Active_Calls, No_Calls; the caller holds the lock. */
static void end_call(int idle_code, int delay_ms)
{
	struct event *e = post(idle_code, delay_ms, 1, ENDING);
	snprintf(e->data, sizeof e->data, "{\"CID\":\"%s\"}", call_id);
	post(CALL_NO_ACTIVE_CALLS, STEP_MS, 1, KEEP);
	post(CALL_NO_CALLS, STEP_MS, 1, NO_CALL);
}

/* The local side ends the call; no control applies and no new call starts until No_Calls is sent. */
static void end_call_here(int with_hangup)
{
	drop_call_events();
	if (with_hangup)
		post_call(CALL_HANGUP, KEEP, NULL);
	end_call(CALL_IDLE, STEP_MS);
	state = ENDING;
}

static void sleep_ms(int ms)
{
	struct timespec t = { ms / 1000, (ms % 1000) * 1000000L };
	nanosleep(&t, NULL);
}

/* Hands one event to the app through SendMessage(int, byte[]) on the calling thread. */
static void send_event(JNIEnv *env, jobject target, int code, const char *data)
{
	jsize n = (jsize)strlen(data);
	jbyteArray bytes = (*env)->NewByteArray(env, n);
	(*env)->SetByteArrayRegion(env, bytes, 0, n, (const jbyte *)data);
	(*env)->CallVoidMethod(env, target, send_bytes, code, bytes);
	(*env)->DeleteLocalRef(env, bytes);
	if ((*env)->ExceptionCheck(env)) {
		(*env)->ExceptionDescribe(env);
		(*env)->ExceptionClear(env);
	}
}

static void *engine_main(void *unused)
{
	JNIEnv *env;
	if ((*vm)->AttachCurrentThreadAsDaemon(vm, (void **)&env, NULL) != JNI_OK)
		return NULL;
	pthread_mutex_lock(&lock);
	while (running) {
		struct event e;
		jobject target;
		if (queue_count == 0) {
			pthread_cond_wait(&wake, &lock);
			continue;
		}
		e = queue[queue_head];
		pthread_mutex_unlock(&lock);
		sleep_ms(e.delay_ms);
		pthread_mutex_lock(&lock);
		/* the call may have ended while this event waited */
		if (!running || queue_count == 0 || queue[queue_head].id != e.id)
			continue;
		queue_head = (queue_head + 1) % QUEUE_SIZE;
		queue_count--;
		if (e.next != KEEP)
			state = e.next;
		target = callback ? (*env)->NewLocalRef(env, callback) : NULL;
		pthread_mutex_unlock(&lock); /* the app calls back into natives while handling a message */
		if (target) {
			send_event(env, target, e.code, e.data);
			(*env)->DeleteLocalRef(env, target);
		}
		pthread_mutex_lock(&lock);
	}
	pthread_mutex_unlock(&lock);
	(*vm)->DetachCurrentThread(vm);
	return NULL;
}

/* Starts the engine thread if it isn't running; the caller holds the lock. */
static void ensure_engine(void)
{
	if (!running) {
		running = 1;
		pthread_create(&engine_thread, NULL, engine_main, NULL);
	}
}

static void copy_string(JNIEnv *env, jstring from, char *to, size_t size)
{
	const char *chars;
	to[0] = '\0';
	if (!from)
		return;
	chars = (*env)->GetStringUTFChars(env, from, NULL);
	snprintf(to, size, "%s", chars);
	(*env)->ReleaseStringUTFChars(env, from, chars);
}

/* True when the id names the current call; the caller holds the lock. */
static int is_call(JNIEnv *env, jstring id)
{
	char given[64];
	copy_string(env, id, given, sizeof given);
	return state != NO_CALL && state != ENDING && strcmp(given, call_id) == 0;
}

#define BRIDGE(name) JNIEXPORT void JNICALL Java_com_solvidor_VOIPManagerAndroid_VoXIPBridge_##name
#define NOOP(name, ...) BRIDGE(name)(JNIEnv *env, jclass c, __VA_ARGS__) {}

JNIEXPORT jint JNICALL JNI_OnLoad(JavaVM *loaded, void *reserved)
{
	vm = loaded;
	return JNI_VERSION_1_6;
}

JNIEXPORT jstring JNICALL Java_com_solvidor_VOIPManagerAndroid_VoXIPBridge_GetVoxipVersionNative(JNIEnv *env, jclass c)
{
	return (*env)->NewStringUTF(env, "VoXIP stand-in 1.0 (1002)");
}

BRIDGE(SetCallbackNative)(JNIEnv *env, jclass c, jobject cb)
{
	jclass type = (*env)->GetObjectClass(env, cb);
	pthread_mutex_lock(&lock);
	if (callback)
		(*env)->DeleteGlobalRef(env, callback);
	callback = (*env)->NewGlobalRef(env, cb);
	send_bytes = (*env)->GetMethodID(env, type, "SendMessage", "(I[B)V");
	ensure_engine();
	pthread_mutex_unlock(&lock);
}

BRIDGE(StartVoXIPNative)(JNIEnv *env, jclass c, jobject context, jobject device)
{
	pthread_mutex_lock(&lock);
	ensure_engine();
	pthread_mutex_unlock(&lock);
}

BRIDGE(initVOIPServicesNative)(JNIEnv *env, jclass c, jstring brand, jstring model, jstring device,
		jstring manufacturer, jstring platform, jstring osVersion, jstring appName, jstring appVersion,
		jstring appEnv, jstring appId, jstring carrier)
{
	pthread_mutex_lock(&lock);
	ensure_engine();
	if (!initialized) {
		initialized = 1;
		post(VOXIP_INITIALIZED, STEP_MS, 0, KEEP);
		post(REG_READY, STEP_MS, 0, KEEP);
	}
	pthread_mutex_unlock(&lock);
}

BRIDGE(RegisterNative)(JNIEnv *env, jclass c, jstring server, jstring port, jstring user, jstring pass, jboolean fromPush)
{
	pthread_mutex_lock(&lock);
	registered = 1;
	post(REG_REGISTERING, STEP_MS, 0, KEEP);
	post(REG_REGISTERED, STEP_MS, 0, KEEP);
	pthread_mutex_unlock(&lock);
}

BRIDGE(UnRegisterNative)(JNIEnv *env, jclass c)
{
	pthread_mutex_lock(&lock);
	if (registered)
		post(REG_UNREGISTERED, STEP_MS, 0, KEEP);
	registered = 0;
	pthread_mutex_unlock(&lock);
}

/* Stops the engine thread and forgets everything, then tells the app, on the caller's thread, that
 * the engine is no longer initialized; the next init starts afresh. */
static void shut_down(JNIEnv *env)
{
	jobject target;
	pthread_mutex_lock(&lock);
	if (!running) {
		pthread_mutex_unlock(&lock);
		return;
	}
	running = 0;
	pthread_cond_signal(&wake);
	pthread_mutex_unlock(&lock);
	pthread_join(engine_thread, NULL);
	pthread_mutex_lock(&lock);
	queue_count = 0;
	initialized = registered = muted = 0;
	state = NO_CALL;
	target = callback;
	callback = NULL;
	pthread_mutex_unlock(&lock);
	if (!target)
		return;
	send_event(env, target, VOXIP_NOT_INITIALIZED, "no data");
	(*env)->DeleteGlobalRef(env, target);
}

BRIDGE(DestroyNative)(JNIEnv *env, jclass c) { shut_down(env); }
BRIDGE(UninitVoXIPNative)(JNIEnv *env, jclass c) { shut_down(env); }

BRIDGE(MakeCallNative)(JNIEnv *env, jclass c, jstring id, jstring number)
{
	char digits[64];
	const char *d;
	pthread_mutex_lock(&lock);
	if (state == NO_CALL) {
		copy_string(env, id, call_id, sizeof call_id);
		copy_string(env, number, digits, sizeof digits);
		d = digits[0] == '+' ? digits + 1 : digits;
		muted = 0;
		state = DIALING;
		post_call(CALL_FIRST_ACTIVE_CALLS, KEEP, NULL);
		post_call(CALL_NEW_CALL_BEGAN, KEEP, NULL);
		post_call(CALL_IN_PROGRESS, KEEP, "out");
		post_call(CALL_RINGING, RINGING_OUT, "out");
		if (strncmp(d, "999", 3) == 0) {
			static const int failures[] = { CALL_IDLE_WRONG_DEST, CALL_IDLE_BUSY, CALL_IDLE_NO_ANSWER,
				CALL_IDLE_WRONG_DEST, CALL_IDLE_GENERAL, CALL_IDLE_NO_BALANCE, CALL_IDLE_NO_PLAN };
			int pick = d[3] >= '1' && d[3] <= '6' ? d[3] - '0' : 0;
			end_call(failures[pick], RING_MS);
		} else {
			post_call_after(RING_MS, CALL_CONNECTED, CONNECTED, "out");
			post_call(CALL_CONFIRMED, KEEP, NULL);
		}
	}
	pthread_mutex_unlock(&lock);
}

BRIDGE(NewCallFromPushNative)(JNIEnv *env, jclass c, jstring trackId, jstring token)
{
	char track[64];
	struct event *e;
	pthread_mutex_lock(&lock);
	if (state == NO_CALL) {
		copy_string(env, trackId, track, sizeof track);
		snprintf(call_id, sizeof call_id, "standin-in-%ld-%d", (long)time(NULL), ++incoming_count);
		muted = 0;
		state = RINGING_IN;
		e = post(CALL_ALERT_INCOMING, STEP_MS, 1, KEEP);
		snprintf(e->data, sizeof e->data,
				"{\"CID\":\"%s\",\"VID\":\"+15551230000\",\"DisplayName\":\"Stand-in caller\",\"CallType\":\"%s\"}",
				call_id, strncmp(track, "turnaround", 10) == 0 ? "Turnaround" : "Regular");
		post_call(CALL_FIRST_ACTIVE_CALLS, KEEP, NULL);
		if (strncmp(track, "missed", 6) == 0)
			end_call(CALL_IDLE_NO_ANSWER, 1000);
	}
	pthread_mutex_unlock(&lock);
}

BRIDGE(AnswerNative)(JNIEnv *env, jclass c, jstring id, jstring sipId)
{
	pthread_mutex_lock(&lock);
	if (is_call(env, id) && state == RINGING_IN) {
		drop_call_events(); /* a pending caller hang-up */
		post_call(CALL_CONNECTED, CONNECTED, "in");
		post_call(CALL_CONFIRMED, KEEP, NULL);
	}
	pthread_mutex_unlock(&lock);
}

BRIDGE(RejectNative)(JNIEnv *env, jclass c, jstring id, jstring sipId, jint reason)
{
	pthread_mutex_lock(&lock);
	if (is_call(env, id))
		end_call_here(0);
	pthread_mutex_unlock(&lock);
}

BRIDGE(HangupNative)(JNIEnv *env, jclass c, jstring id, jstring sipId)
{
	pthread_mutex_lock(&lock);
	if (is_call(env, id))
		end_call_here(1);
	pthread_mutex_unlock(&lock);
}

BRIDGE(SetMuteNative)(JNIEnv *env, jclass c, jstring id)
{
	pthread_mutex_lock(&lock);
	if (is_call(env, id)) {
		muted = !muted;
		post_call(muted ? CALL_MUTE_ON : CALL_MUTE_OFF, KEEP, NULL);
	}
	pthread_mutex_unlock(&lock);
}

BRIDGE(HoldNative)(JNIEnv *env, jclass c, jstring id, jboolean hold)
{
	pthread_mutex_lock(&lock);
	if (is_call(env, id) && (state == CONNECTED || state == HELD)) {
		if (hold)
			post_call(CALL_ON_HOLD, HELD, NULL);
		else
			post_call(CALL_CONNECTED, CONNECTED, "unhold");
	}
	pthread_mutex_unlock(&lock);
}

BRIDGE(SetMediaNative)(JNIEnv *env, jclass c, jint route)
{
	static const int codes[] = { CALL_EARPIECE_ON, CALL_SPEAKER_ON, CALL_BLUETOOTH_ON };
	pthread_mutex_lock(&lock);
	if (route >= 0 && route <= 2)
		post(codes[route], STEP_MS, 0, KEEP);
	pthread_mutex_unlock(&lock);
}

BRIDGE(GetCurrentStateNative)(JNIEnv *env, jclass c)
{
	pthread_mutex_lock(&lock);
	if (state == RINGING_OUT || state == CONNECTED || state == HELD) {
		post_call(state == RINGING_OUT ? CALL_RINGING : state == HELD ? CALL_ON_HOLD : CALL_CONNECTED, KEEP, "state");
		to_front();
	}
	pthread_mutex_unlock(&lock);
}

BRIDGE(CrashTestNative)(JNIEnv *env, jclass c, jboolean withAssert)
{
	pthread_mutex_lock(&lock);
	snprintf(post(DEVICE_CRITICAL_FAILURE, STEP_MS, 0, KEEP)->data, sizeof discarded.data, "crash test");
	pthread_mutex_unlock(&lock);
}

/* Settings and controls the stand-in has no use for. */
NOOP(SetInitialParams, jboolean tcp, jboolean tls, jboolean ice, jboolean red, jstring stun, jboolean handoff,
		jint noAudioTimeout, jboolean dns, jstring socketType, jstring qualityServer, jint qualityPort, jboolean sendData)
NOOP(SetSdkVersionNative, jint v)
NOOP(SetMaxActiveCallsNative, jint v)
NOOP(SetDesiredRegExpirationNative, jint v)
NOOP(SetTreatAudioInterruptAsGsmNative, jboolean v)
NOOP(SetIsReceivingRemoteHoldMusicNative, jboolean v)
NOOP(SetISACEnabledNative, jboolean v)
NOOP(SetILBCEnabledNative, jboolean v)
NOOP(SetOPUSEnabledNative, jboolean v)
NOOP(SetOPUSStereoEnabledNative, jboolean v)
NOOP(SetPCMUEnabledNative, jboolean v)
NOOP(SetSRTPEnabledNative, jboolean v)
NOOP(SetCrashTelemetrics, jboolean v)
NOOP(SetPostponeCreationOfAudioSessionToFGNative, jboolean v)
NOOP(SetMuteThisDeviceNative, jboolean v)
NOOP(SetQualityDeveloperModeNative, jboolean v)
NOOP(EnableOSCallServiceNative, jboolean v)
NOOP(SetTempFolderNative, jstring v)
NOOP(SetAudioProcessingConfigNative, jstring v)
NOOP(SetDisplayNameNative, jstring v)
NOOP(SetUpBreakpadNative, jstring v)
NOOP(SetCodecPriorityNative, jstring codec, jint priority)
NOOP(SendDTMFNative, jstring digit, jboolean local, jstring file, jstring id)
