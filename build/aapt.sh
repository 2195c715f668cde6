#!/usr/bin/env bash
# Builds the app's resources with Debian's aapt into target/resources.ap_ (read by Robolectric) and
# writes the R classes of the library packages to target/generated-sources/r. The app's own R and
# androidx.viewpager.R are committed (ids pinned by res/values/public.xml), so aapt's copies of
# those two stay out. aapt (API 29) can't read some of the libraries' newer resources: their copies
# drop folders qualified -v30 and above and lines naming android:lStar, and write <id name="x"/> as
# <item name="x" type="id"/>. Both fonts are copies of Debian's DejaVu Sans Bold under the names asked for.
set -euo pipefail
root=$(cd "$(dirname "$0")/.." && pwd)
target=$root/target
aars=$root/deps/main/target/aar
work=$target/aapt
rm -rf "$work" && mkdir -p "$work/res" "$work/extra/font" "$work/extra/values" "$work/r" "$target/generated-sources/r"

cp /usr/share/fonts/truetype/dejavu/DejaVuSans-Bold.ttf "$work/extra/font/poppins_bold.ttf"
cp /usr/share/fonts/truetype/dejavu/DejaVuSans-Bold.ttf "$work/extra/font/poppins_semibold.ttf"

# aapt (v1) wants attr as the first type or none: with attr pinned at 0x04, every type gets a pinned
# id (the first entry of each type that the committed R.java files leave out), so ids 1 to 3 stay
# empty. Ids pinned by public.xml that only layouts create (@+id) are declared as values too.
python3 - "$aars" "$root/src/main/res/values/public.xml" "$work/extra/values/public_types.xml" <<'PY'
import glob, os, re, sys
aars, public, out = sys.argv[1:]
names = {}
for folder in glob.glob(aars + '/*/res/*'):
    kind = os.path.basename(folder).split('-')[0]
    if kind in ('anim', 'animator', 'interpolator'):
        names.setdefault(kind, set()).update(f.split('.')[0] for f in os.listdir(folder))
    elif kind == 'values':
        for f in glob.glob(folder + '/*.xml'):
            for tag, name in re.findall(r'<(bool|integer|string-array|integer-array|array)\s+name="([^"]+)"', open(f).read()):
                names.setdefault('array' if 'array' in tag else tag, set()).add(name)
ids = {'bool': 0x05, 'integer': 0x0b, 'interpolator': 0x0c, 'anim': 0x12, 'animator': 0x14, 'array': 0x15}
lines = ['<resources>']
lines += ['<public type="%s" name="%s" id="0x7f%02x0000" />' % (t, sorted(names[t])[0], i) for t, i in ids.items() if t in names]
lines += ['<item type="id" name="%s" />' % n for n in re.findall(r'type="id" name="([^"]+)"', open(public).read())]
open(out, 'w').write('\n'.join(lines + ['</resources>']))
PY

args=(-S "$root/src/main/res" -S "$work/extra")
packages=()
for dir in "$aars"/*/; do
  name=$(basename "$dir")
  if [ -d "$dir/res" ]; then
    cp -r "$dir/res" "$work/res/$name"
    find "$work/res/$name" -maxdepth 1 -type d -regextype posix-extended -regex '.*-v([3-9][0-9])$' -exec rm -rf {} +
    find "$work/res/$name" -name '*.xml' -exec sed -i -E \
      -e '/android:lStar/d' -e 's#<id name="([^"]*)"[[:space:]]*/>#<item name="\1" type="id"/>#g' {} +
    args+=(-S "$work/res/$name")
  fi
  if [ -s "$dir/R.txt" ]; then
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
  fi
done

extra=$(printf '%s\n' "${packages[@]}" | grep -v '^com.example.guundi$' | sort -u | paste -sd: -)
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M "$root/src/main/AndroidManifest.xml" \
  -I /usr/share/android-framework-res/framework-res.apk \
  "${args[@]}" -F "$target/resources.ap_" -J "$work/r" --extra-packages "$extra"

rm -rf "$work/r/com/example/guundi/R.java" "$work/r/androidx/viewpager/R.java"
cp -r "$work/r/." "$target/generated-sources/r/"
