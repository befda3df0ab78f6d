/*
 * Stand-in for libonlinenav.so, the map program's native navigation engine (the natives of
 * com.veltebex.onlinenav.* and mapapi GeoPoint/MyLocationOverlay), written for this project.
 * It has no road data: a route is the straight line through its way points, each segment taking
 * a share of its leg by its passed metres. Handles are set in the fields the Java side reads,
 * calls return 0 for success, and results are plain:
 * - map matching keeps the GPS fix as the position, measured along the route;
 * - the simulators move along the route (distances in metres; the GPS simulator drives the route
 *   last given to a position tool, 10 m per fix at 1000 cm/s, one fix a second);
 * - prompts give the distance and time to the next way point and to the end, without speech;
 * - lanes, traffic lights and enlarged crossings are empty; a map tile by pak id is a plain grid
 *   PNG of 512 px (dark in night mode); speech is a silent WAV written to
 *   DEVICEPATH + "lingtumap/guider.wav" (the path asked of osapi.JniDeviceInfo.getDevicePath);
 * - ltMapGpsEncryption leaves the coordinates as they are.
 * Build: gcc -shared -fPIC -I$JAVA_HOME/include -I$JAVA_HOME/include/linux -o libonlinenav.so onlinenav.c -lm -lpthread
 */
#include <jni.h>
#include <math.h>
#include <pthread.h>
#include <stdint.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <sys/stat.h>

#define GEOPOINT "com/veltebex/mapapi/GeoPoint"
#define GEOPOINT_SIG "Lcom/veltebex/mapapi/GeoPoint;"
#define OBJID "com/veltebex/onlinenav/vpmodule/JniSmgObjID"
#define OBJID_SIG "Lcom/veltebex/onlinenav/vpmodule/JniSmgObjID;"
#define ROUTE_SIG "Lcom/veltebex/onlinenav/rgmodule/JniSmgRoute;"
#define SIM_STEP 10.0   /* metres per simulated fix */
#define SIM_SPEED 1000  /* cm/s */

static pthread_mutex_t lock = PTHREAD_MUTEX_INITIALIZER;
static jlong handles;
static int night;

/* ---- a route: nodes as the Java JniSmgRoute holds them, measured in metres from the start ---- */

typedef struct {
	int n, nw, found;         /* nodes, way points, index of the node asked for (-1 none) */
	char *seg;                /* per node: 1 for a segment */
	double *s0, *s1;          /* per node: where its stretch starts and ends */
	double *wlon, *wlat, *wcum;
	double length, pm;        /* metres along the way points; sum of the segments' passed metres */
} Route;

static double metres(double lon1, double lat1, double lon2, double lat2, double *dx, double *dy)
{
	double k = M_PI / 180 / 1e5 * 6371008.8;
	double x = (lon2 - lon1) * k * cos((lat1 + lat2) / 2 * M_PI / 180 / 1e5), y = (lat2 - lat1) * k;
	if (dx) *dx = x;
	if (dy) *dy = y;
	return sqrt(x * x + y * y);
}

static jobject node_list(JNIEnv *env, jobject jroute)
{
	jfieldID f = (*env)->GetFieldID(env, (*env)->GetObjectClass(env, jroute), "mRouteInfo", "Ljava/util/ArrayList;");
	return (*env)->GetObjectField(env, jroute, f);
}

static jobject list_get(JNIEnv *env, jobject list, int i)
{
	jmethodID get = (*env)->GetMethodID(env, (*env)->GetObjectClass(env, list), "get", "(I)Ljava/lang/Object;");
	return (*env)->CallObjectMethod(env, list, get, i);
}

static int geo(JNIEnv *env, jobject p, const char *name)
{
	return (*env)->GetIntField(env, p, (*env)->GetFieldID(env, (*env)->GetObjectClass(env, p), name, "I"));
}

static jobject new_geo(JNIEnv *env, double lat, double lon)
{
	jclass c = (*env)->FindClass(env, GEOPOINT);
	return (*env)->NewObject(env, c, (*env)->GetMethodID(env, c, "<init>", "(II)V"), (jint) lrint(lat), (jint) lrint(lon));
}

static void route_free(Route *r)
{
	if (r) {
		free(r->seg), free(r->s0), free(r->s1), free(r->wlon), free(r->wlat), free(r->wcum), free(r);
	}
}

/* Reads the route's nodes; `seg`, if given, is looked for among the segment ids (r->found). */
static Route *route_read(JNIEnv *env, jobject jroute, jobject seg)
{
	if (jroute == NULL) return NULL;
	jobject list = node_list(env, jroute);
	if (list == NULL) return NULL;
	int n = (*env)->CallIntMethod(env, list, (*env)->GetMethodID(env, (*env)->GetObjectClass(env, list), "size", "()I"));
	Route *r = calloc(1, sizeof *r);
	r->n = n, r->found = -1;
	r->seg = calloc(n + 1, 1);
	r->s0 = calloc(n + 1, sizeof(double)), r->s1 = calloc(n + 1, sizeof(double));
	r->wlon = calloc(n + 1, sizeof(double)), r->wlat = calloc(n + 1, sizeof(double)), r->wcum = calloc(n + 1, sizeof(double));
	int *pm = calloc(n + 1, sizeof(int)), *wpt = calloc(n + 1, sizeof(int));
	for (int i = 0; i < n; i++) {
		jobject node = list_get(env, list, i);
		jclass nc = (*env)->GetObjectClass(env, node);
		jobject p = (*env)->GetObjectField(env, node, (*env)->GetFieldID(env, nc, "mPoint", GEOPOINT_SIG));
		int type = (*env)->GetIntField(env, node, (*env)->GetFieldID(env, nc, "mRutType", "I"));
		if (type == 0 && p != NULL) {
			wpt[i] = 1;
			r->wlon[r->nw] = geo(env, p, "longitudeE5"), r->wlat[r->nw++] = geo(env, p, "latitudeE5");
		} else if (type == 1) {
			r->seg[i] = 1;
			pm[i] = (*env)->GetIntField(env, node, (*env)->GetFieldID(env, nc, "mPassMeter", "I"));
			r->pm += pm[i] > 0 ? pm[i] : 0;
			jobject id = (*env)->GetObjectField(env, node, (*env)->GetFieldID(env, nc, "mSegId", OBJID_SIG));
			if (seg != NULL && r->found < 0 && (*env)->IsSameObject(env, id, seg)) r->found = i;
			(*env)->DeleteLocalRef(env, id);
		}
		(*env)->DeleteLocalRef(env, p);
		(*env)->DeleteLocalRef(env, nc);
		(*env)->DeleteLocalRef(env, node);
	}
	/* each leg between two way points is shared by its segments in proportion to their passed metres */
	int prev = -1, w = 0;
	for (int i = 0; i <= n; i++) {
		if (i < n && !wpt[i]) continue;
		double len = 0, cum = w > 0 ? r->wcum[w - 1] : 0;
		if (i < n && w > 0) len = metres(r->wlon[w - 1], r->wlat[w - 1], r->wlon[w], r->wlat[w], NULL, NULL);
		double total = 0, at = 0;
		int segs = i - prev - 1;
		for (int j = prev + 1; j < i; j++) total += pm[j] > 0 ? pm[j] : 0;
		for (int j = prev + 1; j < i; j++) {
			r->s0[j] = cum + at * len;
			at += total > 0 ? (pm[j] > 0 ? pm[j] : 0) / total : 1.0 / segs;
			r->s1[j] = cum + at * len;
		}
		if (i == n) break;
		r->wcum[w] = cum + len;
		r->s0[i] = r->s1[i] = r->wcum[w++];
		prev = i;
	}
	r->length = r->nw > 0 ? r->wcum[r->nw - 1] : 0;
	free(pm), free(wpt);
	return r;
}

/* The point d metres from the start (held at the ends), its heading in 1/1000 degree. */
static int route_at(Route *r, double d, double *lon, double *lat, int *heading)
{
	if (r == NULL || r->nw == 0) return -1;
	int k = 1;
	while (k < r->nw - 1 && r->wcum[k] < d) k++;
	if (r->nw == 1) {
		*lon = r->wlon[0], *lat = r->wlat[0], *heading = 0;
		return 0;
	}
	double len = r->wcum[k] - r->wcum[k - 1], t = len > 0 ? (d - r->wcum[k - 1]) / len : 1, dx, dy;
	t = t < 0 ? 0 : t > 1 ? 1 : t;
	*lon = r->wlon[k - 1] + t * (r->wlon[k] - r->wlon[k - 1]);
	*lat = r->wlat[k - 1] + t * (r->wlat[k] - r->wlat[k - 1]);
	metres(r->wlon[k - 1], r->wlat[k - 1], r->wlon[k], r->wlat[k], &dx, &dy);
	*heading = (int) lrint(fmod(atan2(dx, dy) * 180 / M_PI + 360, 360) * 1000);
	return 0;
}

/* Metres from the start of the route point nearest to (lon, lat). */
static double route_project(Route *r, double lon, double lat)
{
	double best = 1e30, along = 0;
	for (int k = 1; k < r->nw; k++) {
		double lx, ly, px, py;
		double len = metres(r->wlon[k - 1], r->wlat[k - 1], r->wlon[k], r->wlat[k], &lx, &ly);
		metres(r->wlon[k - 1], r->wlat[k - 1], lon, lat, &px, &py);
		double t = len > 0 ? (px * lx + py * ly) / (len * len) : 0;
		t = t < 0 ? 0 : t > 1 ? 1 : t;
		double off = hypot(px - t * lx, py - t * ly);
		if (off < best) best = off, along = r->wcum[k - 1] + t * len;
	}
	return along;
}

/* The segment node whose stretch holds d (the first or last one beyond the ends), or -1. */
static int route_seg_at(Route *r, double d)
{
	int at = -1;
	for (int i = 0; i < r->n; i++)
		if (r->seg[i] && (at < 0 || r->s0[i] <= d)) at = i;
	return at;
}

/* ---- tools (position and simulation): a route and the last fix ---- */

typedef struct {
	jobject route;
	int fix, lon, lat, heading, speed;
} Tool;

static Tool *navTool;
static int simOn, simTime;
static double simDist;

static Tool *tool_of(JNIEnv *env, jobject self, const char *field)
{
	return (Tool *) (intptr_t) (*env)->GetLongField(env, self, (*env)->GetFieldID(env, (*env)->GetObjectClass(env, self), field, "J"));
}

static jlong tool_create(JNIEnv *env, jobject self, const char *field)
{
	(*env)->SetLongField(env, self, (*env)->GetFieldID(env, (*env)->GetObjectClass(env, self), field, "J"),
			(jlong) (intptr_t) calloc(1, sizeof(Tool)));
	return 0;
}

static jlong tool_release(JNIEnv *env, jobject self, const char *field)
{
	pthread_mutex_lock(&lock);
	Tool *t = tool_of(env, self, field);
	if (t != NULL) {
		if (t == navTool) navTool = NULL;
		if (t->route != NULL) (*env)->DeleteGlobalRef(env, t->route);
		free(t);
		(*env)->SetLongField(env, self, (*env)->GetFieldID(env, (*env)->GetObjectClass(env, self), field, "J"), 0);
	}
	pthread_mutex_unlock(&lock);
	return 0;
}

static jlong tool_route(JNIEnv *env, jobject self, const char *field, jobject route, int nav)
{
	pthread_mutex_lock(&lock);
	Tool *t = tool_of(env, self, field);
	if (t != NULL) {
		if (t->route != NULL) (*env)->DeleteGlobalRef(env, t->route);
		t->route = route != NULL ? (*env)->NewGlobalRef(env, route) : NULL;
		if (nav) navTool = route != NULL ? t : (navTool == t ? NULL : navTool);
	}
	pthread_mutex_unlock(&lock);
	return 0;
}

static void set_field(JNIEnv *env, jobject o, const char *name, const char *sig, jvalue v)
{
	jfieldID f = (*env)->GetFieldID(env, (*env)->GetObjectClass(env, o), name, sig);
	switch (sig[0]) {
	case 'I': (*env)->SetIntField(env, o, f, v.i); break;
	case 'B': (*env)->SetByteField(env, o, f, v.b); break;
	case 'F': (*env)->SetFloatField(env, o, f, v.f); break;
	case 'Z': (*env)->SetBooleanField(env, o, f, v.z); break;
	default: (*env)->SetObjectField(env, o, f, v.l); break;
	}
}

static void set_int(JNIEnv *env, jobject o, const char *name, int i) { set_field(env, o, name, "I", (jvalue) { .i = i }); }
static void set_byte(JNIEnv *env, jobject o, const char *name, int b) { set_field(env, o, name, "B", (jvalue) { .b = (jbyte) b }); }
static void set_obj(JNIEnv *env, jobject o, const char *name, const char *sig, jobject l) { set_field(env, o, name, sig, (jvalue) { .l = l }); }

/* Fills a JniSmgVPCandidate at (lon, lat), d metres along the route (none: off every route). */
static void fill_candidate(JNIEnv *env, jobject cand, jobject jroute, Route *r, double d, double lon, double lat, int heading, int speed)
{
	int seg = r != NULL ? route_seg_at(r, d) : -1;
	jobject id = NULL;
	if (seg >= 0) {
		jobject node = list_get(env, node_list(env, jroute), seg);
		id = (*env)->GetObjectField(env, node, (*env)->GetFieldID(env, (*env)->GetObjectClass(env, node), "mSegId", OBJID_SIG));
	}
	if (id == NULL) {
		jclass c = (*env)->FindClass(env, OBJID);
		id = (*env)->NewObject(env, c, (*env)->GetMethodID(env, c, "<init>", "(JJ)V"), (jlong) 0, (jlong) 0);
	}
	jobject pos = new_geo(env, lat, lon);
	set_obj(env, cand, "mPosition", GEOPOINT_SIG, pos);
	set_obj(env, cand, "mOriginPosition", GEOPOINT_SIG, pos);
	set_obj(env, cand, "mSegID", OBJID_SIG, id);
	set_field(env, cand, "mProbability", "F", (jvalue) { .f = 1 });
	set_int(env, cand, "mHeading", heading);
	set_int(env, cand, "mOriginHeading", heading);
	set_int(env, cand, "mSpeed", speed);
	set_int(env, cand, "mRouteIndex", seg >= 0 ? seg - 1 : -1);
	set_int(env, cand, "mRcRutIndex", seg >= 0 ? seg - 1 : -1);
	set_int(env, cand, "mDistFromStart", (int) d);
	set_byte(env, cand, "mOnRoute", r != NULL);
	set_byte(env, cand, "mDirection", 1);
}

/* ---- mapapi: coordinates stay as they are ---- */

JNIEXPORT jint JNICALL Java_com_veltebex_mapapi_GeoPoint_ltMapGpsEncryption(JNIEnv *env, jobject self, jintArray p) { return 0; }
JNIEXPORT jint JNICALL Java_com_veltebex_mapapi_MyLocationOverlay_ltMapGpsEncryption(JNIEnv *env, jobject self, jintArray p) { return 0; }

/* ---- vpmodule.JniVPModule ---- */

#define TOOL_NATIVES(kind, field, nav) \
	JNIEXPORT jlong JNICALL Java_com_veltebex_onlinenav_vpmodule_JniVPModule_##kind##ToolCreate(JNIEnv *env, jobject self) \
	{ return tool_create(env, self, field); } \
	JNIEXPORT jlong JNICALL Java_com_veltebex_onlinenav_vpmodule_JniVPModule_##kind##ToolRelease(JNIEnv *env, jobject self) \
	{ return tool_release(env, self, field); } \
	JNIEXPORT jlong JNICALL Java_com_veltebex_onlinenav_vpmodule_JniVPModule_##kind##ToolSetRoute(JNIEnv *env, jobject self, jobject route) \
	{ return tool_route(env, self, field, route, nav); }

TOOL_NATIVES(Position, "mPositionToolHandle", 1)
TOOL_NATIVES(Simulation, "mSimulationToolHandle", 0)

JNIEXPORT jlong JNICALL Java_com_veltebex_onlinenav_vpmodule_JniVPModule_PositionToolGetConfig(JNIEnv *env, jobject self, jobject cfg) { return 0; }
JNIEXPORT jlong JNICALL Java_com_veltebex_onlinenav_vpmodule_JniVPModule_PositionToolSetConfig(JNIEnv *env, jobject self, jobject cfg) { return 0; }

JNIEXPORT jlong JNICALL Java_com_veltebex_onlinenav_vpmodule_JniVPModule_PositionToolCalcPosition(JNIEnv *env, jobject self, jobject gps)
{
	pthread_mutex_lock(&lock);
	Tool *t = tool_of(env, self, "mPositionToolHandle");
	if (t != NULL) {
		t->fix = 1;
		t->lon = geo(env, gps, "mLongitude"), t->lat = geo(env, gps, "mLatitude");
		t->heading = geo(env, gps, "mHeading"), t->speed = geo(env, gps, "mSpeed");
	}
	pthread_mutex_unlock(&lock);
	return 0;
}

JNIEXPORT jlong JNICALL Java_com_veltebex_onlinenav_vpmodule_JniVPModule_PositionToolGetCandidate(JNIEnv *env, jobject self, jint index, jobject cand)
{
	pthread_mutex_lock(&lock);
	Tool *t = tool_of(env, self, "mPositionToolHandle");
	if (t != NULL && t->fix) {
		Route *r = route_read(env, t->route, NULL);
		fill_candidate(env, cand, t->route, r, r != NULL ? route_project(r, t->lon, t->lat) : 0, t->lon, t->lat, t->heading, t->speed);
		route_free(r);
	}
	pthread_mutex_unlock(&lock);
	return 0;
}

/*
 * The simulation tool's point `value` metres along its route, into the candidate (0 on the way,
 * 1 once past the end) or the point (0); -1 without a route.
 */
static jlong sim_fill(JNIEnv *env, jobject self, jlong value, jobject cand, jobject point)
{
	double lon, lat;
	int heading;
	jlong ret = -1;
	pthread_mutex_lock(&lock);
	Tool *t = tool_of(env, self, "mSimulationToolHandle");
	Route *r = t != NULL ? route_read(env, t->route, NULL) : NULL;
	if (route_at(r, (double) value, &lon, &lat, &heading) == 0) {
		if (cand != NULL) {
			fill_candidate(env, cand, t->route, r, value < r->length ? value : r->length, lon, lat, heading, SIM_SPEED);
			ret = value >= r->length;
		} else {
			set_int(env, point, "longitudeE5", (int) lrint(lon));
			set_int(env, point, "latitudeE5", (int) lrint(lat));
			ret = 0;
		}
	}
	route_free(r);
	pthread_mutex_unlock(&lock);
	return ret;
}

JNIEXPORT jlong JNICALL Java_com_veltebex_onlinenav_vpmodule_JniVPModule_SimulationToolGetCandidate(JNIEnv *env, jobject self, jlong value, jobject cand)
{
	return sim_fill(env, self, value, cand, NULL);
}

JNIEXPORT jlong JNICALL Java_com_veltebex_onlinenav_vpmodule_JniVPModule_SimulationToolGetPoint(JNIEnv *env, jobject self, jlong value, jobject point)
{
	return sim_fill(env, self, value, NULL, point);
}

/* Puts into simulationPoint's longitude how many metres along the route errorPoint lies. */
JNIEXPORT jlong JNICALL Java_com_veltebex_onlinenav_vpmodule_JniVPModule_SimulationToolGetDist(JNIEnv *env, jobject self, jobject errorPoint, jobject simulationPoint)
{
	jlong ret = -1;
	pthread_mutex_lock(&lock);
	Tool *t = tool_of(env, self, "mSimulationToolHandle");
	Route *r = t != NULL ? route_read(env, t->route, NULL) : NULL;
	if (r != NULL && r->nw > 0 && errorPoint != NULL) {
		set_int(env, simulationPoint, "longitudeE5", (int) route_project(r, geo(env, errorPoint, "longitudeE5"), geo(env, errorPoint, "latitudeE5")));
		ret = 0;
	}
	route_free(r);
	pthread_mutex_unlock(&lock);
	return ret;
}

/* ---- db.JniRNDBApi: without road data every segment is an unnamed ordinary road ---- */

JNIEXPORT jint JNICALL Java_com_veltebex_onlinenav_db_JniRNDBApi_SmgeRNDBGetSegmentInfo(JNIEnv *env, jclass c, jobject seg, jobject info)
{
	set_obj(env, info, "RoadName", "Ljava/lang/String;", (*env)->NewStringUTF(env, ""));
	set_byte(env, info, "linktype", 0);
	return 0;
}

/* ---- gpsmodule.JniGpsSimulator: drives the route of the last position tool given one ---- */

JNIEXPORT void JNICALL Java_com_veltebex_onlinenav_gpsmodule_JniGpsSimulator_createNativeSimulator(JNIEnv *env, jobject self)
{
	pthread_mutex_lock(&lock);
	simOn = 1, simDist = 0, simTime = 0;
	pthread_mutex_unlock(&lock);
}

JNIEXPORT void JNICALL Java_com_veltebex_onlinenav_gpsmodule_JniGpsSimulator_releaseNativeSimulator(JNIEnv *env, jobject self)
{
	pthread_mutex_lock(&lock);
	simOn = 0;
	pthread_mutex_unlock(&lock);
}

/* The next fix, or null while no simulator runs or no route is being navigated. */
JNIEXPORT jobject JNICALL Java_com_veltebex_onlinenav_gpsmodule_JniGpsSimulator_getSimulatedGpsInfo(JNIEnv *env, jobject self)
{
	jobject info = NULL;
	pthread_mutex_lock(&lock);
	Route *r = simOn && navTool != NULL ? route_read(env, navTool->route, NULL) : NULL;
	double lon, lat;
	int heading;
	if (route_at(r, simDist, &lon, &lat, &heading) == 0) {
		jclass c = (*env)->FindClass(env, "com/veltebex/onlinenav/gpsmodule/JniGpsInfo");
		info = (*env)->NewObject(env, c, (*env)->GetMethodID(env, c, "<init>", "()V"));
		set_obj(env, info, "position", GEOPOINT_SIG, new_geo(env, lat, lon));
		set_int(env, info, "heading", heading);
		set_int(env, info, "speed", simDist < r->length ? SIM_SPEED : 0);
		set_int(env, info, "timestamp", simTime++);
		simDist += SIM_STEP;
	}
	route_free(r);
	pthread_mutex_unlock(&lock);
	return info;
}

/* ---- rgmodule.JniSmgRoute ---- */

JNIEXPORT void JNICALL Java_com_veltebex_onlinenav_rgmodule_JniSmgRoute_BuildNativeRoute(JNIEnv *env, jobject self)
{
	pthread_mutex_lock(&lock);
	(*env)->SetLongField(env, self, (*env)->GetFieldID(env, (*env)->GetObjectClass(env, self), "hRoute", "J"), ++handles);
	pthread_mutex_unlock(&lock);
}

/* The segment's stretch of the route, in travel order (empty for an id the route lacks). */
JNIEXPORT jobjectArray JNICALL Java_com_veltebex_onlinenav_rgmodule_JniSmgRoute_nativeGetDrawPointsOfRouteNodeBySegID(JNIEnv *env,
		jobject self, jobject segId, jboolean dir, jobject stPoint, jboolean front)
{
	Route *r = route_read(env, self, segId);
	int found = r != NULL && r->found >= 0 && r->nw > 0;
	jobjectArray pts = (*env)->NewObjectArray(env, found ? 2 : 0, (*env)->FindClass(env, GEOPOINT), NULL);
	for (int k = 0; found && k < 2; k++) {
		double lon, lat;
		int heading;
		route_at(r, k == 0 ? r->s0[r->found] : r->s1[r->found], &lon, &lat, &heading);
		(*env)->SetObjectArrayElement(env, pts, k, new_geo(env, lat, lon));
	}
	route_free(r);
	return pts;
}

/* ---- rgmodule.JniRGModule ---- */

static jlong set_handle(JNIEnv *env, jobject self, const char *field, int create)
{
	pthread_mutex_lock(&lock);
	jlong h = create ? ++handles : 0;
	(*env)->SetLongField(env, self, (*env)->GetFieldID(env, (*env)->GetObjectClass(env, self), field, "J"), h);
	pthread_mutex_unlock(&lock);
	return h;
}

JNIEXPORT jlong JNICALL Java_com_veltebex_onlinenav_rgmodule_JniRGModule_NativeCreatePromptAnalysisHandle(JNIEnv *env, jobject self)
{
	return set_handle(env, self, "hPromptAnalysis", 1);
}

JNIEXPORT void JNICALL Java_com_veltebex_onlinenav_rgmodule_JniRGModule_NativeReleasePromptAnalysisHandle(JNIEnv *env, jobject self)
{
	set_handle(env, self, "hPromptAnalysis", 0);
}

JNIEXPORT jlong JNICALL Java_com_veltebex_onlinenav_rgmodule_JniRGModule_NativeCreateRGHandle(JNIEnv *env, jobject self)
{
	return set_handle(env, self, "hRG", 1);
}

JNIEXPORT void JNICALL Java_com_veltebex_onlinenav_rgmodule_JniRGModule_NativeReleaseRGHandle(JNIEnv *env, jobject self)
{
	set_handle(env, self, "hRG", 0);
}

JNIEXPORT jlong JNICALL Java_com_veltebex_onlinenav_rgmodule_JniRGModule_SmgeToolRGGetLaneInfo(JNIEnv *env, jclass c, jobject route,
		jint handle, jint detailedId, jobject roadId, jbyte runDirection, jobject laneInfo) { return 0; }

JNIEXPORT jlong JNICALL Java_com_veltebex_onlinenav_rgmodule_JniRGModule_SmgeToolRGFiltLaneInfo(JNIEnv *env, jclass c, jobject route,
		jint laneType, jint laneNum, jint reserved, jobject roadId, jobject laneInfo) { return 0; }

JNIEXPORT jlong JNICALL Java_com_veltebex_onlinenav_rgmodule_JniRGModule_SmgeToolRGTrafficLight(JNIEnv *env, jclass c, jobject route,
		jint walkingDir, jobject pathLink, jbyte runDirection, jobject pos) { return 0; }

JNIEXPORT jlong JNICALL Java_com_veltebex_onlinenav_rgmodule_JniRGModule_getRouteInfo(JNIEnv *env, jobject self, jobject route, jobject info)
{
	Route *r = route_read(env, route, NULL);
	if (r == NULL || r->nw == 0) {
		route_free(r);
		return -1;
	}
	double minLon = r->wlon[0], maxLon = minLon, minLat = r->wlat[0], maxLat = minLat;
	for (int k = 1; k < r->nw; k++) {
		minLon = fmin(minLon, r->wlon[k]), maxLon = fmax(maxLon, r->wlon[k]);
		minLat = fmin(minLat, r->wlat[k]), maxLat = fmax(maxLat, r->wlat[k]);
	}
	jclass rc = (*env)->FindClass(env, "com/veltebex/onlinenav/rgmodule/JniSmgRect");
	jobject box = (*env)->NewObject(env, rc, (*env)->GetMethodID(env, rc, "<init>", "(IIII)V"),
			(jint) minLon, (jint) maxLat, (jint) maxLon, (jint) minLat);
	int distance = (int) (r->pm > 0 ? r->pm : r->length);
	set_int(env, info, "distance", distance);
	set_int(env, info, "lTime", distance * 100 / SIM_SPEED);
	set_int(env, info, "beeline", (int) metres(r->wlon[0], r->wlat[0], r->wlon[r->nw - 1], r->wlat[r->nw - 1], NULL, NULL));
	set_obj(env, info, "boundBox", "Lcom/veltebex/onlinenav/rgmodule/JniSmgRect;", box);
	route_free(r);
	return 0;
}

/* Distances to the next way point and to the end from the candidate's position; no speech. */
JNIEXPORT jlong JNICALL Java_com_veltebex_onlinenav_rgmodule_JniRGModule_FetchPromptInfo(JNIEnv *env, jobject self, jobject vpInfo,
		jboolean onRoute, jboolean recalc, jobject prompt)
{
	jobject route = (*env)->GetObjectField(env, self, (*env)->GetFieldID(env, (*env)->GetObjectClass(env, self), "RGRoute", ROUTE_SIG));
	jobject cand = vpInfo == NULL ? NULL : (*env)->GetObjectField(env, vpInfo, (*env)->GetFieldID(env,
			(*env)->GetObjectClass(env, vpInfo), "candidate", "Lcom/veltebex/onlinenav/vpmodule/JniSmgVPCandidate;"));
	jobject pos = cand == NULL ? NULL : (*env)->GetObjectField(env, cand, (*env)->GetFieldID(env,
			(*env)->GetObjectClass(env, cand), "mPosition", GEOPOINT_SIG));
	Route *r = pos == NULL ? NULL : route_read(env, route, NULL);
	if (r == NULL || r->nw == 0) {
		route_free(r);
		return 0;
	}
	double d = route_project(r, geo(env, pos, "longitudeE5"), geo(env, pos, "latitudeE5"));
	int k = 1;
	while (k < r->nw - 1 && r->wcum[k] <= d) k++;
	if (r->nw == 1) k = 0;
	int toEnd = (int) (r->length - d);
	set_int(env, prompt, "mlRutIndex", r->nw - 1 - k);
	set_int(env, prompt, "mnTotal", r->nw > 1 ? r->nw - 1 : 1);
	set_int(env, prompt, "mnDist2nxt", (int) (r->wcum[k] - d));
	set_int(env, prompt, "mnDist2tgt", toEnd);
	set_int(env, prompt, "mnLeftTime", toEnd * 100 / SIM_SPEED);
	set_int(env, prompt, "mbEnd", k == r->nw - 1);
	set_byte(env, prompt, "biBanner", 1);
	set_byte(env, prompt, "biString", 0);
	set_obj(env, prompt, "point", GEOPOINT_SIG, new_geo(env, r->wlat[k], r->wlon[k]));
	route_free(r);
	return 0;
}

/* ---- mdmodule.JniMDModule ---- */

JNIEXPORT void JNICALL Java_com_veltebex_onlinenav_mdmodule_JniMDModule_NativeLoadMD(JNIEnv *env, jobject self) {}
JNIEXPORT void JNICALL Java_com_veltebex_onlinenav_mdmodule_JniMDModule_NativeUnloadMD(JNIEnv *env, jobject self) {}

JNIEXPORT void JNICALL Java_com_veltebex_onlinenav_mdmodule_JniMDModule_NativeSetMDMode(JNIEnv *env, jobject self, jint mode)
{
	night = mode == 0;
}

JNIEXPORT jint JNICALL Java_com_veltebex_onlinenav_mdmodule_JniMDModule_NativeGetExpmapBuffer(JNIEnv *env, jobject self, jobject pos,
		jint zoom, jint x, jint y, jintArray data)
{
	if (data == NULL) return -1;
	jsize n = (*env)->GetArrayLength(env, data);
	jint *px = (*env)->GetIntArrayElements(env, data, NULL);
	for (jsize i = 0; i < n; i++) px[i] = night ? 0xFF202838 : 0xFFF2EFE9;
	(*env)->ReleaseIntArrayElements(env, data, px, 0);
	return 0;
}

static uint32_t crc(const unsigned char *p, size_t n)
{
	uint32_t c = 0xFFFFFFFFu;
	while (n--) {
		c ^= *p++;
		for (int k = 0; k < 8; k++) c = (c >> 1) ^ (0xEDB88320u & -(c & 1));
	}
	return ~c;
}

static unsigned char *be32(unsigned char *p, uint32_t v)
{
	p[0] = v >> 24, p[1] = v >> 16, p[2] = v >> 8, p[3] = v;
	return p + 4;
}

static unsigned char *chunk(unsigned char *p, const char *type, const unsigned char *data, uint32_t len)
{
	p = be32(p, len);
	memcpy(p, type, 4);
	if (len) memcpy(p + 4, data, len);
	uint32_t c = crc(p, len + 4);
	return be32(p + 4 + len, c);
}

/* A 512 px tile: a 1-bit PNG of a grid every 64 px, stored without compression. */
JNIEXPORT jbyteArray JNICALL Java_com_veltebex_onlinenav_mdmodule_JniMDModule_NativeGetMapBufferByPakID(JNIEnv *env, jobject self, jlong pak)
{
	enum { W = 512, ROW = 1 + W / 8, RAW = ROW * W };
	static const unsigned char sig[8] = { 0x89, 'P', 'N', 'G', '\r', '\n', 0x1A, '\n' };
	unsigned char ihdr[13] = { 0, 0, W >> 8, W & 255, 0, 0, W >> 8, W & 255, 1, 3, 0, 0, 0 };
	unsigned char plte[6] = { 0xF2, 0xEF, 0xE9, 0xC8, 0xC4, 0xBC };
	if (night) {
		unsigned char dark[6] = { 0x20, 0x28, 0x38, 0x48, 0x54, 0x68 };
		memcpy(plte, dark, 6);
	}
	size_t zlen = 2 + 5 + RAW + 4;
	unsigned char *z = calloc(1, zlen), *raw = z + 7;
	z[0] = 0x78, z[1] = 0x01, z[2] = 1, z[3] = RAW & 255, z[4] = RAW >> 8, z[5] = ~RAW & 255, z[6] = (~RAW >> 8) & 255;
	for (int y = 0; y < W; y++) {
		unsigned char *row = raw + y * ROW;
		for (int x = 0; x < W; x++)
			if (x % 64 == 0 || y % 64 == 0 || x == W - 1 || y == W - 1) row[1 + x / 8] |= 0x80 >> (x % 8);
	}
	uint32_t a = 1, b = 0;
	for (size_t i = 0; i < RAW; i++) a = (a + raw[i]) % 65521, b = (b + a) % 65521;
	be32(z + 7 + RAW, (b << 16) | a);
	size_t total = 8 + 25 + 18 + 12 + zlen + 12;
	unsigned char *png = malloc(total), *p = png;
	memcpy(p, sig, 8);
	p = chunk(p + 8, "IHDR", ihdr, 13);
	p = chunk(p, "PLTE", plte, 6);
	p = chunk(p, "IDAT", z, zlen);
	p = chunk(p, "IEND", NULL, 0);
	jbyteArray out = (*env)->NewByteArray(env, (jsize) (p - png));
	(*env)->SetByteArrayRegion(env, out, 0, (jsize) (p - png), (const jbyte *) png);
	free(z), free(png);
	return out;
}

/* ---- agmodule.JniAGModule ---- */

JNIEXPORT jint JNICALL Java_com_veltebex_onlinenav_agmodule_JniAGModule_InitTTS(JNIEnv *env, jobject self, jstring path) { return 0; }
JNIEXPORT void JNICALL Java_com_veltebex_onlinenav_agmodule_JniAGModule_ReleaseTTS(JNIEnv *env, jobject self) {}

static unsigned char *le(unsigned char *p, uint32_t v, int n)
{
	for (int k = 0; k < n; k++) p[k] = v >> (8 * k);
	return p + n;
}

/* Writes a silent 8 kHz WAV, a tenth of a second per character, where the Java side plays it. */
JNIEXPORT jint JNICALL Java_com_veltebex_onlinenav_agmodule_JniAGModule_WriteTTSWavFile(JNIEnv *env, jobject self, jstring text, jint ply)
{
	jclass c = (*env)->FindClass(env, "com/veltebex/onlinenav/osapi/JniDeviceInfo");
	jobject info = c == NULL ? NULL : (*env)->NewObject(env, c, (*env)->GetMethodID(env, c, "<init>", "()V"));
	jbyteArray dir = info == NULL ? NULL : (*env)->CallObjectMethod(env, info, (*env)->GetMethodID(env, c, "getDevicePath", "()[B"));
	if ((*env)->ExceptionCheck(env)) (*env)->ExceptionClear(env);
	if (dir == NULL) return -1;
	jsize n = (*env)->GetArrayLength(env, dir);
	char path[4096];
	if (n > (jsize) sizeof path - 32) return -1;
	(*env)->GetByteArrayRegion(env, dir, 0, n, (jbyte *) path);
	strcpy(path + n, "lingtumap");
	mkdir(path, 0777);
	strcpy(path + n + 9, "/guider.wav");
	uint32_t samples = 800 * (uint32_t) (text == NULL ? 1 : (*env)->GetStringLength(env, text) + 1), bytes = samples * 2;
	unsigned char head[44], *p = head;
	memcpy(p, "RIFF", 4), p = le(p + 4, 36 + bytes, 4);
	memcpy(p, "WAVEfmt ", 8), p = le(p + 8, 16, 4);
	p = le(p, 1, 2), p = le(p, 1, 2), p = le(p, 8000, 4), p = le(p, 16000, 4), p = le(p, 2, 2), p = le(p, 16, 2);
	memcpy(p, "data", 4), le(p + 4, bytes, 4);
	FILE *f = fopen(path, "wb");
	if (f == NULL) return -1;
	void *silence = calloc(1, bytes);
	int ok = fwrite(head, 1, 44, f) == 44 && fwrite(silence, 1, bytes, f) == bytes;
	free(silence);
	return fclose(f) == 0 && ok ? 0 : -1;
}
