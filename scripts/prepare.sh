#!/bin/sh
# Build step run by Maven (generate-sources): what the Android Gradle plugin would do, with Debian's aapt.
#  1. unpacks each AAR that Maven copied to target/aar: its classes go to target/classes (test AARs to
#     target/test-classes), its res/ is kept apart for aapt;
#  2. aapt makes R for the app and for each library package, and the resource table Robolectric loads;
#  3. writes com/android/tools/test_config.properties so that Robolectric finds that table and the manifest;
#  4. compiles the call-engine stand-in (stubs/engine) into target/native/libVoXIP.so.
# Argument 1: the JDK's home (for jni.h).
set -e
cd "$(dirname "$0")/.."
top=$(pwd)
t=$top/target
java_home=${1:-$JAVA_HOME}
framework=/usr/share/android-framework-res/framework-res.apk
[ -f "$framework" ] || { echo "missing $framework: apt-get install aapt android-framework-res" >&2; exit 1; }

mkdir -p "$t/aapt" "$t/classes" "$t/test-classes/com/android/tools" "$t/generated-sources/r" "$t/unpacked" "$t/native"
res_args=""
packages=""
for aar in "$t"/aar/*.aar; do
	name=$(basename "$aar" .aar)
	dir=$t/unpacked/$name
	if [ ! -d "$dir" ] || [ "$aar" -nt "$dir" ]; then
		rm -rf "$dir"
		mkdir -p "$dir"
		unzip -q -o "$aar" -d "$dir"
		# lifecycle and savedstate declare ids in a form Debian's aapt rejects
		for values in "$dir"/res/values/values.xml; do
			[ -f "$values" ] && sed -i 's#<id name="\([^"]*\)"\s*/>#<item type="id" name="\1"/>#g' "$values"
		done
	fi
	case $name in
		monitor-*|espresso-*) classes_dir=$t/test-classes ;;
		*) classes_dir=$t/classes ;;
	esac
	if [ -f "$dir/classes.jar" ]; then unzip -q -o "$dir/classes.jar" -d "$classes_dir"; rm -rf "$classes_dir/META-INF"; fi
	case $name in monitor-*|espresso-*) continue ;; esac
	if [ -d "$dir/res" ]; then
		res_args="$res_args -S $dir/res"
		package=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)
		packages="$packages${packages:+:}$package"
	fi
done

# Debian's framework-res predates foregroundServiceType="microphone" (API 30): aapt reads a copy without it,
# Robolectric reads the manifest itself.
sed 's/ android:foregroundServiceType="[^"]*"//' src/main/AndroidManifest.xml > "$t/aapt/AndroidManifest.xml"
assets=""
[ -d src/main/assets ] && assets="-A src/main/assets"
# shellcheck disable=SC2086
aapt package -f -m --auto-add-overlay -M "$t/aapt/AndroidManifest.xml" -S src/main/res $res_args $assets \
	-I "$framework" -J "$t/generated-sources/r" -F "$t/resources.ap_" --extra-packages "$packages"

{
	echo "android_resource_apk=$t/resources.ap_"
	echo "android_merged_manifest=$top/src/main/AndroidManifest.xml"
	echo "android_custom_package=com.solvidor.MobileExtension"
	[ -d src/main/assets ] && echo "android_merged_assets=$top/src/main/assets"
} > "$t/test-classes/com/android/tools/test_config.properties"

if [ -d stubs/engine ]; then
	gcc -shared -fPIC -O1 -o "$t/native/libVoXIP.so" -I"$java_home/include" -I"$java_home/include/linux" \
		stubs/engine/*.c -lpthread
fi
