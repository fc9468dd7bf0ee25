# Stand-in of the patch client vpmclient.tcl, run by the Nvdkit.exe stand-in. It takes
# "-task <task>" with "-option value" pairs, checks that the cfg or clients file it is given
# exists, and writes the request (options, then the given file) to vpmclient-<id>.log beside
# itself, under the same path prefix. It commands no machine, publishes and installs nothing.
# Exit 0 when recorded; 1 on a bad task or argument list, 2 on a missing file.
set tasks {publish notify installclient uninstallclient wakeupagent}
if {[llength $argv] % 2 != 0} {
    puts stderr "vpmclient: options come in -name value pairs: $argv"
    exit 1
}
array set opt $argv
if {![info exists opt(-task)] || [lsearch -exact $tasks $opt(-task)] < 0} {
    puts stderr "vpmclient: unknown task [expr {[info exists opt(-task)] ? $opt(-task) : {(none)}}]"
    exit 1
}
set input ""
foreach name {-cfgfile -clients} {
    if {[info exists opt($name)]} {
        if {![file exists $opt($name)]} {
            puts stderr "vpmclient: $name file not found: $opt($name)"
            exit 2
        }
        set in [open $opt($name)]
        append input [read $in]
        close $in
    }
}
if {![info exists opt(-id)]} { set opt(-id) [clock seconds] }
set script [info script]
set log [open "[string range $script 0 end-[string length vpmclient.tcl]]vpmclient-$opt(-id).log" w]
foreach {name value} $argv { puts $log "$name $value" }
puts -nonewline $log $input
close $log
exit 0
