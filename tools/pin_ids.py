#!/usr/bin/env python3
"""Writes src/main/res/values/public.xml: pins each resource that res/ (or an unpacked AAR under
target/aar) defines to the number its app/res holder gives it, so the literal ids in the code stay
valid. Only defined names are pinned (aapt refuses others). Run from the repository root after
adding resources:  python3 tools/pin_ids.py"""
import glob, os, re

HOLDERS = {"EmoticonIds": "array", "ColorResources": "color", "DimenRes2": "dimen", "ViewIds": "id",
           "LayoutRes2": "layout", "ResourceIds": "string", "StyleRes": "style"}
VALUE_TAGS = {"string": "string", "color": "color", "dimen": "dimen", "style": "style",
              "string-array": "array", "integer-array": "array", "array": "array"}


def holder_numbers():
    pins = {}
    for cls, typ in HOLDERS.items():
        src = open(f"src/main/java/app/res/{cls}.java", encoding="utf-8").read()
        for name, num in re.findall(r"\b(\w+)\s*=\s*(0x[0-9a-fA-F]{8}|\d{9,10})\s*;", src):
            pins[(typ, name)] = int(num, 0)
    return pins


def defined(res_dirs):
    found = {}
    for res in res_dirs:
        for path in glob.glob(os.path.join(res, "*", "*")):
            folder = os.path.basename(os.path.dirname(path)).split("-")[0]
            base = os.path.basename(path).split(".")[0]
            if folder in ("layout", "color"):
                found[(folder, base)] = base
            if not path.endswith(".xml"):
                continue
            text = open(path, encoding="utf-8", errors="replace").read()
            for name in re.findall(r'@\+id/([\w.]+)', text):
                found.setdefault(("id", name), "+" + name)
            if folder != "values" or base in ("public", "ids"):
                continue
            for tag, name in re.findall(r'<([\w-]+)\s[^>]*?name="([\w.]+)"', text):
                if tag in VALUE_TAGS:
                    found[(VALUE_TAGS[tag], name.replace(".", "_"))] = name
                elif tag == "item":
                    m = re.search(r'<item\s[^>]*?type="(\w+)"[^>]*?name="' + re.escape(name) + '"', text) or \
                        re.search(r'<item\s[^>]*?name="' + re.escape(name) + r'"[^>]*?type="(\w+)"', text)
                    if m:
                        found[(m.group(1), name.replace(".", "_"))] = name
    return found


def main():
    res_dirs = ["src/main/res"] + sorted(glob.glob("target/aar/*/res"))
    found = defined(res_dirs)
    lines, ids = [], []
    for (typ, name), num in sorted(holder_numbers().items(), key=lambda kv: kv[1]):
        if (typ, name) in found:
            if found[(typ, name)].startswith("+"):
                ids.append(f'    <item type="id" name="{name}" />')
            lines.append(f'    <public type="{typ}" name="{name if typ == "id" else found[(typ, name)]}" id="0x{num:08x}" />')
    # aapt v1 checks public ids before it reads @+id in layouts: declare those in values too.
    with open("src/main/res/values/ids.xml", "w", encoding="utf-8") as out:
        out.write('<?xml version="1.0" encoding="utf-8"?>\n<!-- Written by tools/pin_ids.py. -->\n<resources>\n')
        out.write("\n".join(ids) + ("\n" if ids else ""))
        out.write("</resources>\n")
    with open("src/main/res/values/public.xml", "w", encoding="utf-8") as out:
        out.write('<?xml version="1.0" encoding="utf-8"?>\n<!-- Written by tools/pin_ids.py from app/res. -->\n<resources>\n')
        out.write("\n".join(lines) + ("\n" if lines else ""))
        out.write("</resources>\n")
    print(f"pinned {len(lines)} resources")


main()
