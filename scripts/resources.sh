#!/usr/bin/env bash
# Run by the build (pom.xml, generate-sources): unpacks the AARs that Maven copied to target/aar,
# puts their classes on the class path, links src/main/res with the AARs' res/ through Debian's aapt2
# into cn.lannenia.story.R (and each AAR's R) and target/resources.ap_ (read by Robolectric), and
# writes javac's list of sources from sources.txt.
set -euo pipefail
target=$1 list=$2
base=$(cd "$(dirname "$0")/.." && pwd)
framework=/usr/share/android-framework-res/framework-res.apk
[ -f "$framework" ] && [ -x /usr/lib/android-sdk/build-tools/debian/aapt2 ] || {
  echo "aapt and $framework are needed: apt-get install -y aapt android-framework-res" >&2; exit 1; }

mkdir -p "$target/classes" "$target/test-classes" "$target/generated-sources/r"
res=() packages=()
for aar in "$target"/aar/*.aar; do
  dir=${aar%.aar}
  if [ ! -d "$dir" ] || [ "$aar" -nt "$dir" ]; then
    rm -rf "$dir"; mkdir -p "$dir"; unzip -qo "$aar" -d "$dir"
    out="$target/classes"
    case $(basename "$dir") in androidx.test.*) out="$target/test-classes" ;; esac
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
      [ -f "$jar" ] && unzip -qo "$jar" -d "$out"
    done
  fi
  case $(basename "$dir") in androidx.test.*) continue ;; esac
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    res+=("$dir/res")
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
  fi
done

# Debian's aapt package brings aapt2 too: aapt2 keeps the given ids of res/values/public.xml, aapt does not.
aapt2=/usr/lib/android-sdk/build-tools/debian/aapt2
mkdir -p "$target/res" "$base/src/main/assets"
inputs=()
for dir in "${res[@]}" "$base/src/main/res"; do
  zip="$target/res/$(basename "$(dirname "$dir")").zip"
  [ "$dir" = "$base/src/main/res" ] && zip="$target/res/app.zip"
  rm -f "$zip"; "$aapt2" compile --dir "$dir" -o "$zip"
  inputs+=(${inputs:+-R} "$zip")
done
extras=(); for p in "${packages[@]}"; do extras+=(--extra-packages "$p"); done
"$aapt2" link --auto-add-overlay --no-version-vectors -I "$framework" \
  --manifest "$base/src/main/AndroidManifest.xml" -A "$base/src/main/assets" \
  --java "$target/generated-sources/r" "${extras[@]}" -o "$target/resources.ap_" "${inputs[@]}"

rm -rf "$target/listed"
# Every file of src/main/java but those that the list leaves out.
(cd "$base/src/main/java" && find . -name '*.java' | sed 's|^\./||' | sort) |
  grep -vxF -f <(grep -v -e '^\s*#' -e '^\s*$' "$list"; echo '//none//') | while read -r file; do
  mkdir -p "$target/listed/$(dirname "$file")"
  ln -s "$base/src/main/java/$file" "$target/listed/$file"
done
