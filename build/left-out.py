#!/usr/bin/env python3
"""Keeps pom.xml's list of files left out of the build: the src/main/java files that don't compile
together with the rest (a javac fixpoint: drop every file with an error, compile again).
usage: python3 build/left-out.py [BUILD_DIR]   (after one `mvn generate-sources dependency:build-classpath
-Dmdep.outputFile=BUILD_DIR/cp.txt` into that BUILD_DIR; default target/)"""
import os, re, subprocess, sys
root=os.path.dirname(os.path.dirname(os.path.abspath(__file__))); bd=sys.argv[1] if len(sys.argv)>1 else root+'/target'
import glob
cp=':'.join([open(bd+'/cp.txt').read().strip()]+sorted(glob.glob(bd+'/aar/*/classes.jar')+glob.glob(bd+'/aar/*/libs/*.jar')))
src=root+'/src/main/java'
always={'com/jalvonex/supercarstore/R.java','com/jalvonex/supercarstore/fragment/BillListFragment.2.java'}
allf=[]
for d,_,fs in os.walk(src):
    for f in fs:
        if f.endswith('.java'):
            rel=os.path.relpath(os.path.join(d,f),src)
            if rel in always or re.match(r'com/jalvonex/supercarstore/R\$.*\.java',rel): continue
            allf.append(rel)
extra=[]
for base in [root+'/stubs', bd+'/generated-sources/r']:
    for d,_,fs in os.walk(base):
        for f in fs:
            if f.endswith('.java'): extra.append(os.path.join(d,f))
excl=set()
out=bd+'/fixpoint-classes'; os.makedirs(out,exist_ok=True)
for rnd in range(60):
    files=[os.path.join(src,f) for f in allf if f not in excl]+extra
    open(bd+'/fp-files.txt','w').write('\n'.join(files))
    r=subprocess.run(['javac','-nowarn','-Xlint:-options','-source','8','-target','8','-encoding','UTF-8','-Xmaxerrs','100000','-implicit:none','-sourcepath','','-cp',cp,'-d',out,'-proc:none','@'+bd+'/fp-files.txt'],capture_output=True,text=True)
    errs=set()
    for line in r.stderr.splitlines():
        m=re.match(r'^(/\S+\.java):\d+: error',line)
        if m:
            p=m.group(1)
            if p.startswith(src+'/'): errs.add(os.path.relpath(p,src))
            else: print('ERROR outside src:',line)
    print('round',rnd,'errors in',len(errs),'files; excluded',len(excl),flush=True)
    if not errs: break
    excl|=errs
import fcntl
with open(root+'/pom.xml','r+') as f:
    fcntl.flock(f,fcntl.LOCK_EX)
    p=f.read()
    a=p.index('<!--LEFT-OUT-->')+len('<!--LEFT-OUT-->\n'); b=p.index('<!--/LEFT-OUT-->')
    p=p[:a]+''.join('            <exclude>%s</exclude>\n'%x for x in sorted(excl))+p[b:]
    f.seek(0); f.write(p); f.truncate()
print('compiles:',len(allf)-len(excl),'of',len(allf))
