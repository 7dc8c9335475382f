// Android build step, run inside Maven by gmavenplus-plugin (phase generate-sources),
// after Maven has resolved the dependencies (the LOCK section of pom.xml).
//  1. every AAR is unpacked to target/aars; its classes.jar (and libs/*.jar) replaces the
//     .aar as the artifact's file and is put on the compile and test class paths;
//  2. Debian's aapt merges src/main/res with the AARs' res into target/android/resources.ap_
//     and writes R.java for the app package and for every AAR package (non-final ids),
//     into target/generated-sources/r, a compile source root;
//  3. com/android/tools/test_config.properties tells Robolectric where the APK is;
//  0. first, the source set: every file of src/main/java and stubs/src/main/java, less those
//     named in build-excluded.txt (ignored with -Dbuild.all=true), linked into target/srcset,
//     the compile source root of kotlinc and javac.
import org.apache.maven.artifact.DefaultArtifact
import org.apache.maven.artifact.handler.DefaultArtifactHandler
import java.util.zip.ZipFile

def props = project.properties
def target = new File(project.build.directory)

// ---- 0. source set ----
def srcSet = new File(project.build.sourceDirectory)
def excluded = new HashSet<String>()
def setting = { String k -> (session.userProperties[k] ?: props[k] ?: '').trim() }
def listFile = new File(setting('build.excluded'))
boolean all = setting('build.all') == 'true'
def ignore = setting('build.ignore'), only = setting('build.only')
if (!all && listFile.exists()) {
    listFile.eachLine { l -> l = l.replaceAll(/#.*/, '').trim(); if (l && !(ignore && l ==~ ignore)) excluded << l }
}
srcSet.deleteDir(); srcSet.mkdirs()
int linked = 0
[new File(project.basedir, 'src/main/java'), new File(project.basedir, 'stubs/src/main/java')].each { root ->
    if (!root.isDirectory()) return
    root.eachFileRecurse(groovy.io.FileType.FILES) { f ->
        def rel = f.path.substring(root.path.length() + 1)
        def fromBase = f.path.substring(project.basedir.path.length() + 1)
        if (excluded.contains(fromBase) || !(f.name.endsWith('.kt') || f.name.endsWith('.java'))) return
        if (only && !fromBase.startsWith('stubs/') && !(fromBase ==~ only)) return
        def dest = new File(srcSet, rel)
        dest.parentFile.mkdirs()
        java.nio.file.Files.createSymbolicLink(dest.toPath(), f.toPath())
        linked++
    }
}
log.info("android-prep: ${linked} source files in the build, ${excluded.size()} on ${all ? 'the ignored ' : ''}list ${listFile.name}")
def aarRoot = new File(target, 'aars')
def outDir = new File(target, 'android')
def rDir = new File(target, 'generated-sources/r')
def manifest = new File(project.basedir, 'src/main/AndroidManifest.xml')
def appRes = new File(project.basedir, 'src/main/res')
def appAssets = new File(project.basedir, 'src/main/assets')
def appPackage = props['android.package']

def onClasspath = { String type ->
    def h = new DefaultArtifactHandler(type)
    h.extension = 'jar'
    h.language = 'java'
    h.addedToClasspath = true
    h
}

def unzip = { File zip, File dir ->
    dir.deleteDir()
    dir.mkdirs()
    new ZipFile(zip).withCloseable { zf ->
        zf.entries().each { e ->
            def f = new File(dir, e.name)
            if (!f.canonicalPath.startsWith(dir.canonicalPath)) return
            if (e.directory) { f.mkdirs(); return }
            f.parentFile.mkdirs()
            zf.getInputStream(e).withCloseable { i -> f.withOutputStream { o -> o << i } }
        }
    }
}

// Debian's aapt is aapt1 of Android 10 and links against API 29's framework-res:
// rewrite what it cannot read in a copy of a library's res.
def aapt1Compatible = { File res, File out ->
    if (out.exists()) return out
    def macros = [:]                                                                  // aapt2's <macro>
    res.eachFileRecurse(groovy.io.FileType.FILES) { f ->
        if (f.name.endsWith('.xml') && f.parentFile.name.startsWith('values'))
            (f.getText('UTF-8') =~ /<macro\s+name="([^"]+)"\s*>([^<]*)<\/macro>/).each { m -> macros[m[1]] = m[2].trim() }
    }
    res.eachFileRecurse(groovy.io.FileType.FILES) { f ->
        if (f.parentFile.name =~ /-v(3\d|[4-9]\d)\b/) return                          // API 30+ folders
        def dest = new File(out, f.path.substring(res.path.length()))
        dest.parentFile.mkdirs()
        if (f.name.endsWith('.xml')) {
            def t = f.getText('UTF-8')
            t = t.replaceAll(/<id\s+name="([^"]+)"\s*\/>/, '<item type="id" name="$1"/>')   // <id/> shorthand
            // API 31 attr: declared as a library attr of the same field name (R.styleable.X_android_lStar,
            // which androidx.core reads), so that its styleables keep the field
            t = t.replaceAll(/<attr\s+name="android:lStar"\s*\/>/, '<attr name="android_lStar" format="float"/>')
            t = t.replaceAll(/\s+android:lStar="[^"]*"/, '')
            t = t.replaceAll(/<attr\s+format="[^"]*"\s+name="(android:[^"]+)"/, '<attr name="$1"')   // framework attr redeclared
            t = t.replaceAll(/<dimen\s+name="([^"]+)">([0-9.]+%)<\/dimen>/, '<item name="$1" type="dimen" format="fraction">$2</item>')
            if (!f.parentFile.name.startsWith('values')) t = t.replace('="@id/', '="@+id/')   // forward id refs
            if (macros) {
                t = t.replaceAll(/<macro\s+name="[^"]+"\s*>[^<]*<\/macro>/, '')
                for (int i = 0; i < 3 && t.contains('@macro/'); i++)
                    t = t.replaceAll(/@macro\/([A-Za-z0-9_.]+)/) { whole, n -> macros[n] ?: whole }
            }
            dest.setText(t, 'UTF-8')
        } else {
            dest.bytes = f.bytes
        }
    }
    out
}

def libRes = []
def libPackages = new LinkedHashSet<String>()
def extra = []
def aars = project.artifacts.findAll { it.type == 'aar' }
aars.each { a ->
    File aar = a.file
    def dir = new File(aarRoot, "${a.groupId}/${a.artifactId}-${a.version}")
    def stamp = new File(dir, '.from')
    if (!stamp.exists() || stamp.text != aar.path) {
        unzip(aar, dir)
        stamp.text = aar.path
    }
    def classes = new File(dir, 'classes.jar')
    if (classes.exists()) {
        a.artifactHandler = onClasspath('aar')
        a.file = classes
    }
    new File(dir, 'libs').listFiles()?.findAll { it.name.endsWith('.jar') }?.each { j ->
        def x = new DefaultArtifact(a.groupId, "${a.artifactId}__${j.name}", a.version, a.scope,
                'jar', null, onClasspath('jar'))
        x.file = j
        x.resolved = true
        extra << x
    }
    def res = new File(dir, 'res')
    if (res.isDirectory() && res.listFiles()?.length) {
        // the old support library (com.android.support) stands beside AndroidX: its classes are on
        // the class path, but its resources, which AndroidX repeats under the same names with other
        // formats, are not merged; its R classes are written from AndroidX's resources
        if (a.groupId != 'com.android.support') libRes << aapt1Compatible(res, new File(dir, 'res-aapt1'))
        def m = new File(dir, 'AndroidManifest.xml').text =~ /package\s*=\s*"([^"]+)"/
        if (m.find() && m.group(1) != appPackage) libPackages << m.group(1)
    }
}
project.artifacts.addAll(extra)
(props['android.extra.packages'] ?: '').split(':').findAll { it.trim() }.each { libPackages << it.trim() }
log.info("android-prep: ${aars.size()} AARs on the class path, ${libRes.size()} with resources")

// ---- resources: aapt (v1, Debian) ----
rDir.deleteDir(); rDir.mkdirs(); outDir.mkdirs()
def apk = new File(outDir, 'resources.ap_')
def cmd = [props['aapt.executable'], 'package', '-f', '-m', '--auto-add-overlay', '--non-constant-id',
           '-M', manifest.path, '-I', props['android.framework.res'],
           '-J', rDir.path, '-F', apk.path]
if (appRes.isDirectory()) cmd += ['-S', appRes.path]
libRes.each { cmd += ['-S', it.path] }          // first -S wins: the app overrides libraries
if (appAssets.isDirectory()) cmd += ['-A', appAssets.path]
if (libPackages) cmd += ['--extra-packages', libPackages.join(':')]
def proc = cmd.execute()
def err = new StringBuilder(), out = new StringBuilder()
proc.consumeProcessOutput(out, err)
int rc = proc.waitFor()
if (rc != 0) {
    throw new IllegalStateException("aapt failed (${rc}):\n${err}\ncommand: ${cmd.join(' ')}")
}
if (err.toString().trim()) log.debug(err.toString())
// the app's own R gets final ids (its Java code switches on R.id values); a second run of aapt
// without --non-constant-id writes the same ids as constants
def rConst = new File(outDir, 'r-const')
rConst.deleteDir(); rConst.mkdirs()
def cmd2 = cmd.findAll { it != '--non-constant-id' }
int fi = cmd2.indexOf('-F'); cmd2.remove(fi); cmd2.remove(fi)
cmd2[cmd2.indexOf('-J') + 1] = rConst.path
def li = cmd2.indexOf('--extra-packages'); if (li >= 0) { cmd2.remove(li); cmd2.remove(li) }
def proc2 = cmd2.execute()
def err2 = new StringBuilder()
proc2.consumeProcessOutput(new StringBuilder(), err2)
if (proc2.waitFor() != 0) throw new IllegalStateException("aapt (constant R) failed:\n${err2}")
def appR = appPackage.replace('.', '/') + '/R.java'
new File(rDir, appR).text = new File(rConst, appR).text

// where the project ships its own copy of a library's R (androidx/viewpager/R.java), that copy is built
rDir.eachFileRecurse(groovy.io.FileType.FILES) { f ->
    if (new File(srcSet, f.path.substring(rDir.path.length() + 1)).exists()) f.delete()
}
project.addCompileSourceRoot(rDir.path)

// ---- Robolectric: binary resources from the APK aapt made ----
def cfgDir = new File(project.build.testOutputDirectory, 'com/android/tools')
cfgDir.mkdirs()
new File(cfgDir, 'test_config.properties').text =
        "android_merged_manifest=${manifest.absolutePath}\n" +
        "android_resource_apk=${apk.absolutePath}\n" +
        "android_custom_package=${appPackage}\n"
