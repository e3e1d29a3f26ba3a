% A solution as the solver writes it for the seeded version
solution(id(comp1800,LEC,1,[standard,evn]),base(1,6),advice(ok,[[42]],ok,[[3]])).
solution(id(math1610,LEC,1),base(3,2),advice(ok,[[2],[62],[122]],ok,[[2],[2],[2]])).
solution(id(math1610,REC,1),base(2,3),advice(compute,[[]],compute,[[]])).
