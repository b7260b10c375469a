#!/usr/bin/env python3
"""Rewrites the exclusion list in pom.xml: the first-commit files that do not compile yet.
Starts from an empty list (or, with --keep, from the current one), compiles with the probe,
adds every file that has an error, and repeats until the rest compiles.
Usage: scripts/exclusions.py [--keep]"""
import os, re, subprocess, sys

base = os.path.dirname(os.path.dirname(os.path.abspath(__file__)))
pom = os.path.join(base, 'pom.xml')
START, END = '<!-- EXCLUDED-SOURCES', '<!-- /EXCLUDED-SOURCES -->'

def write(excluded):
    s = open(pom).read()
    i = s.index('\n', s.index(START)) + 1
    j = s.rindex('\n', 0, s.index(END)) + 1
    lines = ''.join(f'            <exclude>{p}</exclude>\n' for p in sorted(excluded))
    open(pom, 'w').write(s[:i] + lines + s[j:])

def current():
    s = open(pom).read()
    block = s[s.index(START):s.index(END)]
    return set(re.findall(r'<exclude>(.*?)</exclude>', block))

def main():
    before = current()
    excluded = set(before) if '--keep' in sys.argv else set()
    out = os.path.join(base, 'target', 'probe-build')
    while True:
        write(excluded)
        r = subprocess.run(['bash', os.path.join(base, 'scripts', 'probe.sh'), out, '--build'])
        if r.returncode == 2:
            write(before)
            sys.exit('aapt failed: the list is left as it was')
        bad = {l.strip()[len('src/main/java/'):] for l in open(os.path.join(out, 'error-files.txt'))
               if l.startswith('src/main/java/')}
        if not bad:
            errors = '\n'.join(l for l in open(os.path.join(out, 'errors.log')) if not l.startswith('Note:')).strip()
            if errors:
                sys.exit('errors outside src/main/java:\n' + errors[:3000])
            break
        excluded |= bad
    total = sum(len(f) for _, _, f in os.walk(os.path.join(base, 'src/main/java')))
    print(f'excluded {len(excluded)} of {total} files')

if __name__ == '__main__':
    main()
