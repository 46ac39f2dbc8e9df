#!/usr/bin/env python3
"""Developer tool: finds which first-commit sources compile.

Copies the checkout to a scratch folder, compiles it with Maven offline, and moves every source
file with an error into the NOT-YET-COMPILING list of the copy's pom.xml, again and again, until
the build compiles. Prints all errors seen (file: message) to OUT/errors.txt and the final list
to OUT/excluded.txt. With --kotlin-only it stops once Kotlin compiles and only reports Java errors.
Usage: build/compile-loop.py SCRATCH_DIR [--kotlin-only] [--update-pom] [--from-scratch]
(--from-scratch, and --kotlin-only, start from an empty list instead of the pom's.)
"""
import os, re, shutil, subprocess, sys

src = os.path.dirname(os.path.dirname(os.path.abspath(__file__)))
scratch = os.path.abspath(sys.argv[1])
kotlin_only = "--kotlin-only" in sys.argv
update = "--update-pom" in sys.argv
START, END = "<!-- NOT-YET-COMPILING", "<!-- END NOT-YET-COMPILING -->"

os.makedirs(scratch, exist_ok=True)
for name in os.listdir(scratch):
    if name != "target":
        path = os.path.join(scratch, name)
        shutil.rmtree(path) if os.path.isdir(path) else os.remove(path)
for name in os.listdir(src):
    if name not in ("target", ".git"):
        path = os.path.join(src, name)
        copy = shutil.copytree if os.path.isdir(path) else shutil.copy2
        copy(path, os.path.join(scratch, name))
pom_path = os.path.join(scratch, "pom.xml")
pom = open(pom_path, encoding="utf-8").read()
head, rest = pom.split(START, 1)
block, tail = rest.split(END, 1)
comment, _, entries = block.partition("-->")
excluded = set() if ("--from-scratch" in sys.argv or kotlin_only) else set(re.findall(r"<exclude>([^<]+)</exclude>", entries))
errors = []

def write_pom():
    lines = "".join(f"\n                                        <exclude>{e}</exclude>" for e in sorted(excluded))
    text = head + START + comment + "-->" + lines + "\n                                        " + END + tail
    open(pom_path, "w", encoding="utf-8").write(text)
    return text

rx = re.compile(r"^\[ERROR\] (?:e: )?(?:file://)?(/\S+?/included-src/(\S+?\.(?:kt|java)))[:(\[ ]\s*(.*)$")
for round_no in range(60):
    write_pom()
    r = subprocess.run(["mvn", "-o", "-B", "-q", "compile"], cwd=scratch, capture_output=True, text=True)
    bad = {}
    for line in r.stdout.splitlines():
        m = rx.match(line)
        if m:
            bad.setdefault(m.group(2), []).append(m.group(3))
    if r.returncode == 0:
        print(f"round {round_no}: compiles with {len(excluded)} excluded", flush=True)
        break
    if not bad:
        print(r.stdout[-4000:])
        sys.exit("build failed without file errors")
    kt = {f: v for f, v in bad.items() if f.endswith(".kt")}
    if kotlin_only and not kt:
        for f, msgs in sorted(bad.items()):
            errors += [f"{f}: {m}" for m in msgs]
        print(f"round {round_no}: Kotlin compiles; {len(bad)} Java files with errors", flush=True)
        break
    take = kt if kt else bad
    for f, msgs in sorted(take.items()):
        errors += [f"{f}: {m}" for m in msgs]
    stubs_bad = [f for f in take if not os.path.exists(os.path.join(scratch, "src/main/java", f))]
    if stubs_bad:
        print("errors in files outside src/main/java (fix them, they cannot be excluded):", *stubs_bad, sep="\n  ")
        break
    excluded |= set(take)
    print(f"round {round_no}: excluded {len(take)} more ({'kotlin' if kt else 'java'}), {len(excluded)} in all", flush=True)

open(os.path.join(scratch, "errors.txt"), "w").write("\n".join(errors) + "\n")
open(os.path.join(scratch, "excluded.txt"), "w").write("\n".join(sorted(excluded)) + "\n")
if update:
    text = open(os.path.join(src, "pom.xml"), encoding="utf-8").read()
    h, r2 = text.split(START, 1)
    b, t = r2.split(END, 1)
    c, _, _ = b.partition("-->")
    lines = "".join(f"\n                                        <exclude>{e}</exclude>" for e in sorted(excluded))
    open(os.path.join(src, "pom.xml"), "w", encoding="utf-8").write(h + START + c + "-->" + lines + "\n                                        " + END + t)
print(f"errors: {scratch}/errors.txt  excluded: {scratch}/excluded.txt")
