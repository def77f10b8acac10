# Called by the pom with every AAR: unpacks each, its classes into target/classes; then aapt.
set -e
mkdir -p target/classes target/generated-sources/r
n=0 res= pkgs=
for aar; do
  n=$((n + 1)) d=target/aar/$n
  rm -rf $d && mkdir -p $d && unzip -qo "$aar" -d $d
  [ ! -f $d/classes.jar ] || unzip -qo $d/classes.jar -d target/classes -x 'META-INF/*'
  if [ -d $d/res ]; then
    res="$res -S $d/res"
    pkgs="$pkgs:$(grep -o 'package="[^"]*"' $d/AndroidManifest.xml | cut -d'"' -f2)"
  fi
done
aapt package -f -m --auto-add-overlay --extra-packages "${pkgs#:}" -M src/main/AndroidManifest.xml \
  -I /usr/share/android-framework-res/framework-res.apk -S src/main/res $res \
  -J target/generated-sources/r -F target/app.apk
