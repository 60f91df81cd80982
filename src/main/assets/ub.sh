# Xposed framework install, run as root by InstallActivity once it has unpacked the framework zip
# into /tmp/xposed: copies the zip's system/ tree over /system, puts the Xposed app_process in
# place (the original kept as *.orig) and sets the modes.
mount -o remount,rw /system
cp -R /tmp/xposed/system/. /system
for f in /system/bin/app_process32_xposed /system/bin/app_process64_xposed; do
    [ -f "$f" ] || continue
    t=${f%_xposed}
    [ -f "$t.orig" ] || cp -p "$t" "$t.orig"
    mv "$f" "$t"
    chmod 755 "$t"
done
chmod 644 /system/framework/XposedBridge.jar
mount -o remount,ro /system
echo "Xposed framework installed"
