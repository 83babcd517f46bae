#!/usr/bin/env bash
# Unpacks the aar dependencies that Maven copied to target/aars (classes into target/classes,
# test-only ones into target/test-classes) and runs aapt over src/main/res and every aar's res,
# which writes the R classes and target/resources.ap_ that Robolectric reads.
set -euo pipefail
FRAMEWORK_RES="$1"
T=target
mkdir -p $T/classes $T/test-classes $T/generated-sources/r $T/aars/x
RES_ARGS=()
PACKAGES="com.obvizo.vardhman.GBCommerceModule:com.obvizo.vardhman.GBPaymentMercadoPagoModule"
for kind in main test; do
  for aar in $T/aars/$kind/*.aar; do
    [ -e "$aar" ] || continue
    dir=$T/aars/x/$(basename "$aar" .aar)
    rm -rf "$dir" && mkdir -p "$dir" && unzip -q -o "$aar" -d "$dir"
    out=$T/classes; [ $kind = test ] && out=$T/test-classes
    [ -f "$dir/classes.jar" ] && unzip -q -o "$dir/classes.jar" -d "$out" -x 'META-INF/*'
    # stripe's and card.io's resources are left out: only their classes are used.
    case "$(basename "$aar")" in com.stripe.*|io.card.*) continue;; esac
    if [ $kind = main ] && [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
      RES_ARGS+=(-S "$dir/res")
      pkg=$(grep -o 'package="[^"]*"' "$dir/AndroidManifest.xml" | head -1 | cut -d'"' -f2)
      PACKAGES="$PACKAGES:$pkg"
    fi
  done
done
ASSETS=(); [ -d src/main/assets ] && ASSETS=(-A src/main/assets)
aapt package -f -m --auto-add-overlay -J $T/generated-sources/r -M src/main/AndroidManifest.xml \
  -S src/main/res "${RES_ARGS[@]}" "${ASSETS[@]}" -I "$FRAMEWORK_RES" -F $T/resources.ap_ \
  --extra-packages "$PACKAGES"
